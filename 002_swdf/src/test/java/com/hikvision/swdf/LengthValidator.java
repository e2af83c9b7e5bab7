/*
 * A test validator that UtilTest builds under the name "length". It passes a value at least
 * minLength characters long that, when a field is named, also equals that field's value read
 * through the injected watcher.
 */
package com.hikvision.swdf;

import com.hikvision.swdf.util.validator.IvmsFieldWatcher;
import com.hikvision.swdf.util.validator.IvmsValidator;

/**
 * a validator as a caller supplies one: a value at least minLength long, and equal to the watched field
 */
public class LengthValidator implements IvmsValidator {

    private int minLength;

    private String field;

    private boolean shortCircuit;

    private IvmsFieldWatcher ivmsFieldWatcher;

    @Override
    public boolean validate(Object value) {
        // Null fails, and so does a string shorter than minLength. With field set, the value must
        // also equal the watched field's current value. Example: with minLength 3 and confirm
        // holding abcd, "abcd" passes and "abc" fails.
        return value != null && value.toString().length() >= minLength
                && (field == null || value.equals(ivmsFieldWatcher.getFieldValue(field)));
    }

    @Override
    public String getMessageKey() {
        return "length.invalid";
    }

    @Override
    public boolean isShortCircuit() {
        return shortCircuit;
    }

    @Override
    public void setShortCircuit(boolean shortCircuit) {
        this.shortCircuit = shortCircuit;
    }

    @Override
    public void setIvmsFieldWatcher(IvmsFieldWatcher ivmsFieldWatcher) {
        this.ivmsFieldWatcher = ivmsFieldWatcher;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setField(String field) {
        this.field = field;
    }
}
