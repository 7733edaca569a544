// Replaces EscCommand of the label printer SDK com.smart.command (served by no registry): only the ENABLE switch.
package com.smart.command;

public class EscCommand {

    public enum ENABLE {
        ON(1);

        private final int value;

        ENABLE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
