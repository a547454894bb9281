package aap.n1mobile.cn.ui.myselfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the login form.
 */
public class LoginEditText extends EditText {

	public LoginEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
