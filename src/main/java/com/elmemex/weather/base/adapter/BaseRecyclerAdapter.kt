package com.elmemex.weather.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list adapter over one row layout; subclasses fill a row in [convert]. */
abstract class BaseRecyclerAdapter<T>(
    protected val context: Context,
    protected val list: List<T>,
    private val layoutId: Int
) : RecyclerView.Adapter<BaseRecyclerAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(parent: View?, position: Int)
    }

    interface OnLongItemClickListener {
        fun onLongItemClick(parent: View?, position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var listener: OnItemClickListener? = null
    private var longListener: OnLongItemClickListener? = null

    fun setListent(l: OnItemClickListener) {
        listener = l
    }

    fun setLongListener(l: OnLongItemClickListener) {
        longListener = l
    }

    abstract fun convert(view: View, item: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val v = holder.itemView
        convert(v, list[position], position)
        v.setOnClickListener { listener?.onItemClick(v, holder.adapterPosition) }
        v.setOnLongClickListener {
            longListener?.onLongItemClick(v, holder.adapterPosition)
            longListener != null
        }
    }
}
