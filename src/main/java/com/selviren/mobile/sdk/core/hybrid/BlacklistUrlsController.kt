package com.selviren.mobile.sdk.core.hybrid

import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.util.WeakReferenceDelegate

/**
 * BlacklistUrlsController is used to control the blacklist URLs.
 */
internal class BlacklistUrlsController(parentComponent: SdkComponent) : SdkComponent {
    /**
     * The parent is held weakly, so this controller does not keep the parent alive.
     */
    override var parentComponent: SdkComponent? by WeakReferenceDelegate(parentComponent)

    /**
     * Tests whether the provided URL matches against a list of URL patterns which are blacklisted.
     * The URL patterns can use the asterisk character as a multiple character wildcard to match against multiple URL's.
     */
    fun matchesBlacklist(url: String, blacklistPatterns: ArrayList<String>? = configManager?.getAsset()?.configuration?.featureToggles?.blacklistUrls): Boolean {
        // A null or empty pattern list never matches any URL.
        if (blacklistPatterns.isNullOrEmpty()) return false
        for (pattern in blacklistPatterns) {
            // Backslash is escaped first so the backslashes added for later characters are not
            // doubled. "*" is not in the escape list, so it survives to become ".*". For example,
            // "a.b*" becomes "a\.b.*".
            val sanitizedPattern = escapeRegexSpecialChars(string=pattern).replace(oldValue="*", newValue=".*")
            // A pattern that still fails to compile counts as no match instead of throwing.
            val isMatch: Boolean = runCatching {
                val regex = Regex(pattern=sanitizedPattern, option=RegexOption.IGNORE_CASE)
                // matches() needs the whole URL to fit the pattern, ignoring case, not just a
                // substring.
                regex.matches(input=url)
            }.getOrDefault(defaultValue=false)
            if (isMatch) {
                return true
            }
        }
        return false
    }

    private fun escapeRegexSpecialChars(string: String): String {
        val specialChars = listOf("\\", ".", "+", "?", "^", "$", "(", ")", "[", "]", "{", "}", "|")
        var result = string
        for (char in specialChars) {
            result = result.replace(oldValue=char, newValue = "\\$char")
        }
        return result
    }
}
