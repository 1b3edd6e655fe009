// Stand-in for androidx.appcompat.widget.SearchView (AndroidX AppCompat): a horizontal
// LinearLayout with its own query field (an EditText added in code, before any children the
// layout declares, which stay). Typing reports onQueryTextChange; the keyboard's search action
// or setQuery(q, true) reports onQueryTextSubmit.
package androidx.appcompat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText queryField;
    private OnQueryTextListener onQueryTextListener;

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        queryField = new EditText(context);
        queryField.setSingleLine(true);
        queryField.setInputType(InputType.TYPE_CLASS_TEXT);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null) {
                    // Every text change is reported, even one that leaves the same text; the
                    // library class skips a change equal to the last query text.
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        queryField.setOnEditorActionListener((v, actionId, event) -> {
            boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId != EditorInfo.IME_NULL || enterKey) {
                submitQuery();
                return true;
            }
            return false;
        });
        addView(queryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public CharSequence getQuery() {
        return queryField.getText();
    }

    public void setQuery(CharSequence query, boolean submit) {
        queryField.setText(query);
        queryField.setSelection(queryField.length());
        if (submit) {
            submitQuery();
        }
    }

    private void submitQuery() {
        CharSequence query = queryField.getText();
        // Text of spaces only still submits here, while the library class needs a non-zero trimmed
        // length; the listener's return value is ignored.
        if (onQueryTextListener != null && !TextUtils.isEmpty(query)) {
            onQueryTextListener.onQueryTextSubmit(query.toString());
        }
    }
}
