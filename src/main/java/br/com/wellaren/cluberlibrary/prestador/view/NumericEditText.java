/*
 * An input that keeps its text as a fixed-point number. After each edit, the separators are
 * stripped, the digits are read as a whole count of minor units, and the text is rewritten with
 * the configured number of decimal places. Digits typed at the end therefore shift in from the
 * right. A TextWatcher does this reformatting and then notifies the NumericValueWatcher callbacks
 * with the parsed double, or calls onCleared when the text becomes empty. Programmatic writes go
 * through setTextInternal, which detaches the watcher so they are not formatted twice or reported.
 * Separators follow the default locale unless a custom decimal separator is set, which also turns
 * digit grouping off.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import br.com.wellaren.cluberlibrary.prestador.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NumericEditText extends PlaceholderEditText {

    /**
     * Both separators are captured once per instance from the default locale.
     */
    private final char GROUPING_SEPARATOR = DecimalFormatSymbols.getInstance().getGroupingSeparator();
    private final char DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance().getDecimalSeparator();

    private String mDefaultText = null;
    private String mPreviousText = "";
    /**
     * A character class that matches everything except digits and the decimal separator. The
     * backslash escapes the separator, so a '.' is matched literally.
     */
    private String mNumberFilterRegex = String.valueOf("[^\\d\\" + DECIMAL_SEPARATOR + "]");
    private char mDecimalSeparator = DECIMAL_SEPARATOR;
    private boolean hasCustomDecimalSeparator = false;
    private int mDecimalPlaces = 0;
    int mMultiplier = 1;

    private List<NumericValueWatcher> mNumericListeners = new ArrayList<>();

    public NumericEditText(Context context) {
        super(context);
        init(null, 0);
    }

    public NumericEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public NumericEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.NumericEditText, defStyle, 0
        );
        // Defaults to 0 when the attribute is absent, which makes the field an integer field.
        mDecimalPlaces = a.getInt(R.styleable.NumericEditText_decimalPlaces, 0);
        for (int i = 0; i < mDecimalPlaces; i++) {
            mMultiplier *= 10;
        }

        addTextChangedListener(mTextWatcher);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formatting always rewrites the number from the right, so the caret is moved to
                // the end on a tap.
                setSelection(getText().length());
            }
        });
    }

    public int getDecimalPlaces() {
        return mDecimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        // Takes effect the next time the text is formatted. The current text is not rewritten.
        this.mDecimalPlaces = decimalPlaces;
    }

    public void addNumericValueChangedListener(NumericValueWatcher callback) {
        mNumericListeners.add(callback);
    }

    public void removeAllNumericValueChangedListeners() {
        while (!mNumericListeners.isEmpty()) {
            mNumericListeners.remove(0);
        }
    }

    /**
     * decimalFormat is a String.format pattern: "%.2f" with 3.5 gives "3.50" in a locale using
     * '.'. The text is set with the watcher detached, so it is neither reformatted nor reported.
     */
    public void setDefaultNumericValue(double defaultValue, final String decimalFormat) {
        mDefaultText = String.format(decimalFormat, defaultValue);
        if (hasCustomDecimalSeparator) {
            mDefaultText = StringUtils.replace(mDefaultText, String.valueOf(DECIMAL_SEPARATOR), String.valueOf(mDecimalSeparator));
        }
        setTextInternal(mDefaultText);
    }

    /**
     * Rebuilds the filter regex so that getNumericValue keeps the new separator. The current text
     * is not reformatted.
     */
    public void setCustomDecimalSeparator(char decimalSeparator) {
        this.mDecimalSeparator = decimalSeparator;
        hasCustomDecimalSeparator = true;
        mNumberFilterRegex = "[^\\d\\" + mDecimalSeparator + "]";
    }

    /**
     * With no default, the field is emptied silently: the watcher is detached, so onCleared does
     * not fire. A default value is reported through onChanged instead.
     */
    public void clear() {
        setTextInternal((mDefaultText == null) ? "" : mDefaultText);
        if (mDefaultText != null) {
            this.handleNumericValueChanged();
        }
    }

    /**
     * Drops grouping and any other stray characters, maps a custom separator back to the locale
     * one, then parses with the locale. For example, "12,345.67" becomes "12345.67" and parses to
     * 12345.67. Empty text throws ParseException and yields NaN.
     */
    public double getNumericValue() {
        String valueAsString = getText().toString().replaceAll(mNumberFilterRegex, "");
        if (hasCustomDecimalSeparator) {
            valueAsString = StringUtils.replace(valueAsString, String.valueOf(mDecimalSeparator), String.valueOf(DECIMAL_SEPARATOR));
        }
        try {
            return NumberFormat.getInstance().parse(valueAsString).doubleValue();
        } catch (ParseException e) {
            return Double.NaN;
        }
    }

    /**
     * With 2 decimal places, "0.05" followed by a typed "3" becomes "0.053". That reduces to the
     * digits "0053", then to the integer 53, is padded to "053", and splits as "0" and "53",
     * giving "0.53".
     */
    private String format(final String s) {
        String result = s.replace(String.valueOf(GROUPING_SEPARATOR), "")
                .replace(String.valueOf(mDecimalSeparator), "");

        try {
            // BigInteger drops leading zeros. Padding to decimalPlaces + 1 digits keeps at least
            // one integer digit, so 5 with 2 places becomes "005" and is shown as "0.05".
            result = String.valueOf(new BigInteger(result));
            result = StringUtils.leftPad(result, mDecimalPlaces + 1, "0");
        } catch (Exception ignored) {
            // Input that is not a whole number after stripping, such as empty or lettered text,
            // leaves the last accepted text in place.
            return mPreviousText;
        }

        String decimalPart = result.substring(0, result.length() - mDecimalPlaces);
        String floatingPart = result.substring(decimalPart.length());

        if (!hasCustomDecimalSeparator) {
            // Groups are counted from the right by reversing: "123456" reverses to "654321" and
            // becomes "654,321,", which reverses to ",123,456". The leading separator is then
            // removed on the next line.
            decimalPart = StringUtils.reverse(StringUtils.reverse(decimalPart)
                    .replaceAll("(.{3})", "$1" + GROUPING_SEPARATOR));
            decimalPart = StringUtils.removeStart(decimalPart, String.valueOf(GROUPING_SEPARATOR));
        }

        if (mDecimalPlaces > 0) {
            result = decimalPart + mDecimalSeparator + StringUtils.leftPad(floatingPart, mDecimalPlaces, "0");
        } else {
            result = decimalPart;
        }

        return result;
    }

    private void setTextInternal(String text) {
        // Without detaching, setText would fire afterTextChanged again and format the text a
        // second time.
        removeTextChangedListener(mTextWatcher);
        setText(text);
        addTextChangedListener(mTextWatcher);
    }

    /**
     * The number is first rendered with exactly mDecimalPlaces fraction digits, using
     * DecimalFormat's default half-even rounding, then passed through format to add grouping. With
     * 2 places, 1234.5 becomes "1234.50" and then "1,234.50".
     */
    public void setNumericValue(double value) {
        if (mDecimalPlaces > 0) {
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
            symbols.setDecimalSeparator(mDecimalSeparator);
            DecimalFormat df = new DecimalFormat("0.##", symbols);
            df.setMaximumFractionDigits(mDecimalPlaces);
            df.setMinimumFractionDigits(mDecimalPlaces);
            setTextInternal(format(df.format(value)));
        } else {
            // The int cast truncates toward zero, so 7.9 is shown as "7".
            setTextInternal(format(String.valueOf((int) value)));
        }
    }

    public void setNumericValue(BigDecimal value) {
        if (mDecimalPlaces > 0) {
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
            symbols.setDecimalSeparator(mDecimalSeparator);
            DecimalFormat df = new DecimalFormat("0.##", symbols);
            df.setParseBigDecimal(true);
            df.setMaximumFractionDigits(mDecimalPlaces);
            df.setMinimumFractionDigits(mDecimalPlaces);
            setTextInternal(format(df.format(value)));
        } else {
            // intValueExact throws ArithmeticException when the value has a nonzero fraction or
            // falls outside the int range.
            setTextInternal(format(String.valueOf(value.intValueExact())));
        }
    }

    private void handleNumericValueCleared() {
        mPreviousText = "";
        for (NumericValueWatcher listener : mNumericListeners) {
            listener.onCleared();
        }
    }

    private void handleNumericValueChanged() {
        // Stores the formatted text as the rollback point used by format and by the separator
        // check in the watcher.
        mPreviousText = getText().toString();
        for (NumericValueWatcher listener : mNumericListeners) {
            listener.onChanged(getNumericValue());
        }
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        // Set around the rollback setText, which runs with this watcher still attached, so the
        // nested call returns at once.
        private boolean validateLock = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (validateLock) {
                return;
            }

            int occurrencesOfSeparator = StringUtils.countMatches(s.toString(), String.valueOf(mDecimalSeparator));
            // A second separator, for example a '.' typed into "1.50", restores the last accepted
            // text with the caret at the end, and no listener is called.
            if (occurrencesOfSeparator > 1) {
                validateLock = true;
                setText(mPreviousText);
                setSelection(mPreviousText.length());
                validateLock = false;
                return;
            }

            if (s.length() == 0) {
                handleNumericValueCleared();
            } else {
                // Replaces the user's raw edit with its formatted form before the listeners read
                // the value.
                setTextInternal(format(s.toString()));
                setSelection(getText().length());
                handleNumericValueChanged();
            }
        }
    };

    public interface NumericValueWatcher {
        void onChanged(double value);
        void onCleared();
    }

}
