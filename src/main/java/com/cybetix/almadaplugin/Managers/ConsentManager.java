/*
 * Holds the last consent values the host set. Until SetConsent runs, readiness and consent read
 * false and the string reads null. A later call overwrites all three.
 */
package com.cybetix.almadaplugin.Managers;

/**
 * The user's consent as the host last set it. It counts as ready once the host has set it, so
 * networks registered later receive it too.
 */
public class ConsentManager
{
    private boolean m_consentReady;
    private boolean m_userConsent;
    private String m_consentString;

    public void SetConsent(boolean userConsent, String consentString)
    {
        m_userConsent = userConsent;
        m_consentString = consentString;
        m_consentReady = true;
    }

    public boolean IsConsentReady()
    {
        return m_consentReady;
    }

    public boolean GetConsent()
    {
        return m_userConsent;
    }

    public String GetConsentString()
    {
        return m_consentString;
    }
}
