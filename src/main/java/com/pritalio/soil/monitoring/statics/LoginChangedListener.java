/*
 * Callback notified with a phone number when the login state changes.
 */
package com.pritalio.soil.monitoring.statics;

public interface LoginChangedListener {

    void LoginChanged(String phoneNo);
}
