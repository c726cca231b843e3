package nz.co.meldavia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nz.co.meldavia.android.R;

public class JSAClearableEditText extends AppCompatEditText {

    protected View.OnTouchListener    touchListener;
    protected View.OnFocusChangeListener focusChangeListener;

    protected Drawable clearDrawable;
    /**
     * Bit flags: 1 shows the icon while focused, 2 while unfocused, and 4 even when the text is
     * empty. The default 1 shows it only while focused with text. Example: 5 also shows it on an
     * empty focused field.
     */
    protected int clearMode = 1;

    //region Constructors
    public JSAClearableEditText(Context context) {
        super(context);

        initListeners();
    }

    public JSAClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The XML drawable and mode are read before the listeners exist, so the icon is updated
        // once after they are installed.
        readClearAttributes(attrs);
        initListeners();
        updateClearDrawable();
    }

    public JSAClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readClearAttributes(attrs);
        initListeners();
        updateClearDrawable();
    }
    //endregion

    /**
     * Reads the attributes from the XML
     *
     * @param attrs the resource attribute set from which to obtain custom attributes
     */
    private void readClearAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.JSAClearableEditText);

        //Get the resource that skins this element
        int drawableRes = array.getResourceId(R.styleable.JSAClearableEditText_jsaClearDrawable, 0);

        // A resource id of 0 means the attribute is absent. The default icon is then loaded lazily
        // by updateClearDrawable.
        if (drawableRes != 0) {
            loadClearDrawable(drawableRes);
        }

        clearMode = array.getInt(R.styleable.JSAClearableEditText_jsaClearMode, clearMode);

        array.recycle();
    }

    /**
     * The listeners are installed through super, because the overridden setters below only store
     * the caller's listeners and forward to them. Those setters can therefore never remove these.
     */
    private void initListeners() {
        //Put our own touch listener in, and have it redirect to the desired listener. This allows us to track touches on the clear drawable
        super.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //If there is a drawable attached, then look for touches within its bounds
                if (getCompoundDrawables()[2] != null) {
                    // Only the touch-down is checked. A press that lands on the icon clears the
                    // text and is consumed, so the caller's listener never sees it.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (clearDrawable != null) {
                            //Track touches within the bounds of the skin
                            if (motionEvent.getX() >= getMeasuredWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
                                //Clear the text
                                setText("");

                                //Consume the event
                                return true;
                            }
                        }
                    }
                }

                //Forward the event to the assigned touch listener, if any
                return touchListener != null ? touchListener.onTouch(view, motionEvent) : false;
            }
        });

        //Monitor for changes to the content, and update the image appropriately
        super.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Runs on every edit, including setText("") from the clear touch, so the icon
            // disappears once the text is empty unless mode bit 4 is set.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Update the image
                updateClearDrawable();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //Override the focus changed listener, to react to changes in focus
        super.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                //Proxy to assigned listener
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(view, hasFocus);
                }

                //Update widgets appropriately
                updateClearDrawable();
            }
        });
    }

    protected final void updateClearDrawable() {
        //Remember the current right-hand drawable, to avoid needless updates
        Drawable oldDrawable = getCompoundDrawables()[2];

        //Whether the clear drawable should be shown for the current focus and content
        boolean isHasClearDrawable = false;

        if (clearMode != 0) {
            boolean isHasFocus  = hasFocus();
            int     textLength  = getText().toString().length();
            boolean isModeEdit  = (clearMode & 1) != 0;
            boolean isModeIdle  = (clearMode & 2) != 0;
            boolean isModeEmpty = (clearMode & 4) != 0;

            // Example: mode 3 with text shows the icon whether or not the field is focused. Mode 2
            // shows it only after focus leaves.
            isHasClearDrawable = (isHasFocus && isModeEdit && (isModeEmpty || textLength != 0)) || (!isHasFocus && isModeIdle &&
                                                                                                    (isModeEmpty || textLength != 0));
        }

        if (isHasClearDrawable && clearDrawable == null) {
            loadClearDrawable(R.drawable.jsa__ic_input_delete);
        }

        //Adjust the drawables
        Drawable newDrawable = isHasClearDrawable ? clearDrawable : null;

        if (oldDrawable != newDrawable) {
            // The left, top and bottom compound drawables are kept as they are.
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawables(drawables[0], drawables[1], newDrawable, drawables[3]);
        }
    }

    private void loadClearDrawable(int drawableRes) {
        clearDrawable = getResources().getDrawable(drawableRes);
        // Bounds are needed because setCompoundDrawables draws with the drawable's existing
        // bounds. They also give the width used by the touch hit test.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
    }

    //region Accessors and Mutators
    public int getClearMode() {
        return clearMode;
    }

    public void setClearMode(int clearMode) {
        if (clearMode != this.clearMode) {
            this.clearMode = clearMode;

            updateClearDrawable();
        }
    }

    public Drawable getClearDrawable() {
        return clearDrawable;
    }

    public void setClearDrawable(Drawable clearDrawable) {
        if (clearDrawable != this.clearDrawable) {
            // Setting null lets updateClearDrawable load the default icon again the next time the
            // icon should show.
            this.clearDrawable = clearDrawable;
            if (clearDrawable != null && clearDrawable.getBounds().isEmpty()) {
                clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
            }

            updateClearDrawable();
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }
    //endregion
}
