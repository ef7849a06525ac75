package com.elmemex.main

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.main.bean.RefundMethod
import com.elmemex.main.widget.RefundMethodDialog
import com.elmemex.main.widget.RefundYearsDialog
import java.util.Locale
import kotlin.math.pow

/** Mortgage calculator (second tab): amount in 万元, years, annual rate in %, repayment method. */
class HomeFragment_loan : BaseFragment() {
    private var years = 30
    private var method = RefundMethod.INTEREST
    private val yearList = ArrayList<Any>((1..30).map { "${it}年" })

    override fun getLayoutId(): Int = R.layout.fragment_home_loan

    override fun initView() {
        val v = requireView()
        val yearsText = v.findViewById<TextView>(R.id.loanYears)
        val methodText = v.findViewById<TextView>(R.id.loanMethod)
        yearsText.text = yearList[years - 1].toString()
        methodText.setText(method.text)
        yearsText.setOnClickListener {
            RefundYearsDialog(requireContext(), yearList, yearsText.text.toString(), getString(R.string.loanYears), 20f) {
                if (it in yearList.indices) {
                    years = it + 1
                    yearsText.text = yearList[it].toString()
                }
            }.show()
        }
        methodText.setOnClickListener {
            RefundMethodDialog(requireContext(), methodText.text.toString()) {
                method = it
                methodText.setText(it.text)
            }.show()
        }
        v.findViewById<View>(R.id.loanCalculate).setOnClickListener { calculate(v) }
    }

    private fun calculate(v: View) {
        fun number(id: Int) = v.findViewById<EditText>(id).text.toString().toDoubleOrNull() ?: 0.0
        val amount = number(R.id.loanAmount)
        val rate = number(R.id.loanRate)
        val out = listOf(R.id.loanMonthly, R.id.loanInterest, R.id.loanTotal).map { v.findViewById<TextView>(it) }
        out.forEach { it.text = "" }
        if (amount <= 0 || rate <= 0) {
            Toast.makeText(requireContext(), if (amount <= 0) R.string.loanNoAmount else R.string.loanNoRate, Toast.LENGTH_SHORT).show()
            return
        }
        val p = amount * 10000
        val r = rate / 1200
        val n = years * 12
        val first: Double
        val interest: Double
        if (method == RefundMethod.INTEREST) {
            val q = (1 + r).pow(n)
            first = p * r * q / (q - 1)
            interest = first * n - p
        } else {
            first = p / n + p * r
            interest = p * r * (n + 1) / 2
        }
        listOf(first, interest, p + interest).forEachIndexed { i, x -> out[i].text = String.format(Locale.US, "%.2f", x) }
    }
}
