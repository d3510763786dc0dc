/*
 * Stand-in for the unserved ARE rich-text editor (com.chinalwb.are), named as the app's code names it: the editor
 * (a_2) is an auto-complete text field that reads HTML in (fromHtml), gives its styled text out as HTML wrapped in
 * html/body (getHtml), and is styled by the tools of a linked toolbar (setToolbar).
 */
package com.chinalwb.are;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Html;
import android.util.AttributeSet;

import com.chinalwb.are.styles.toolbar.b_2;

public class a_2 extends AppCompatAutoCompleteTextView {

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Appends the HTML, parsed into styled text. */
    public void fromHtml(String html) {
        append(Html.fromHtml(html));
    }

    /** The styled text as HTML, wrapped in html and body. */
    public String getHtml() {
        return "<html><body>" + Html.toHtml(getEditableText()) + "</body></html>";
    }

    /** Links the toolbar: its tools style this editor's selection. */
    public void setToolbar(b_2 toolbar) {
        toolbar.setEditText(this);
    }
}
