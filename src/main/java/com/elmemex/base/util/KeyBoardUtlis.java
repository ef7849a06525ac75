package com.elmemex.base.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtlis {
    private static InputMethodManager imm(EditText et) {
        return (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Focuses the box and opens the soft keyboard for it. */
    public static void autoShowKeyBoard(EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        imm(et).showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void autoDismissKeyBoard(EditText et) {
        imm(et).hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public static void autoDismissKeyBoards(EditText... ets) {
        for (EditText et : ets) {
            autoDismissKeyBoard(et);
        }
    }
}
