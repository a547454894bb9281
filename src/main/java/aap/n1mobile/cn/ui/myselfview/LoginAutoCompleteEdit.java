package aap.n1mobile.cn.ui.myselfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The text field of the user forms (register, password, profile).
 */
public class LoginAutoCompleteEdit extends AutoCompleteTextView {

	public LoginAutoCompleteEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
