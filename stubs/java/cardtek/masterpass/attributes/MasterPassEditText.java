/*
 * Stand-in for the card payment SDK (MasterPass, cardtek.masterpass), which is not served from
 * the package registries: the SDK's input field for card data, a plain EditText here.
 */
package cardtek.masterpass.attributes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MasterPassEditText extends EditText {

    public MasterPassEditText(Context context) {
        super(context);
    }

    public MasterPassEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MasterPassEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
