/*
 * Stand-in for the unserved ARE rich-text editor: the toolbar (b_2), a row of tool buttons (a(item) adds one) that
 * style the selection of the editor linked with a_2.setToolbar.
 */
package com.chinalwb.are.styles.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.chinalwb.are.styles.a.ToolItem;

public class b_2 extends LinearLayout {

    private EditText editText;

    public b_2(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public b_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Adds the tool's button. */
    public void a(ToolItem item) {
        item.attach(this);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText() {
        return editText;
    }
}
