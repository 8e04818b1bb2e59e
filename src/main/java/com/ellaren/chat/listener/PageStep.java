package com.ellaren.chat.listener;

/**
 * A page of the camera setup wizard.
 */
public interface PageStep {

    /**
     * Whether the wizard may leave this page forwards. preSubmit is true when the user pressed
     * the button, so the page may start its work and answer later.
     */
    boolean validate(boolean preSubmit);

    /** True while the page is busy and must keep the user on it. */
    boolean canGoBack();

    /** String resource of the wizard button on this page. */
    int getButtonText(boolean validatePage);

    /** Stops whatever the page started; called when the wizard is left. */
    void clear();
}
