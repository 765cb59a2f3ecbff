// Stand-in for dpizarro PinView's PinViewSettings: how a PinView lays out its boxes.
package com.dpizarro.pinview.library;

public class PinViewSettings {
    final int numberPinBoxes;
    final boolean maskPassword;
    final boolean deleteOnClick;
    final boolean keyboardMandatory;
    final String split;
    final boolean nativePinBox;

    private PinViewSettings(Builder b) {
        numberPinBoxes = b.numberPinBoxes;
        maskPassword = b.maskPassword;
        deleteOnClick = b.deleteOnClick;
        keyboardMandatory = b.keyboardMandatory;
        split = b.split;
        nativePinBox = b.nativePinBox;
    }

    public static class Builder {
        private int numberPinBoxes = 4;
        private boolean maskPassword;
        private boolean deleteOnClick;
        private boolean keyboardMandatory;
        private String split = "";
        private boolean nativePinBox;

        public Builder withNumberPinBoxes(int numberPinBoxes) {
            this.numberPinBoxes = numberPinBoxes;
            return this;
        }

        public Builder withMaskPassword(boolean maskPassword) {
            this.maskPassword = maskPassword;
            return this;
        }

        public Builder withDeleteOnClick(boolean deleteOnClick) {
            this.deleteOnClick = deleteOnClick;
            return this;
        }

        public Builder withKeyboardMandatory(boolean keyboardMandatory) {
            this.keyboardMandatory = keyboardMandatory;
            return this;
        }

        public Builder withSplit(String split) {
            this.split = split;
            return this;
        }

        public Builder withNativePinBox(boolean nativePinBox) {
            this.nativePinBox = nativePinBox;
            return this;
        }

        public PinViewSettings build() {
            return new PinViewSettings(this);
        }
    }
}
