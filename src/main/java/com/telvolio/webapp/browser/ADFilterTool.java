/*
 * Checks a URL against the ad-filter rules held in AppConfig. A type 0 rule matches when the URL
 * contains its text, and a type 1 rule matches when the whole URL equals it, ignoring case. Rules
 * of other types are skipped, and a null rule list means no match.
 */
package com.telvolio.webapp.browser;

import android.content.Context;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.entity.AdFilterRule;

import java.util.List;

public class ADFilterTool {

    public static boolean hasAd(Context context, String url) {
        List<AdFilterRule> adFilterRules = AppConfig.getInstance(context).getAdFilterRules();
        if (adFilterRules != null) {
            for (AdFilterRule adFilterRule : adFilterRules) {
                if (adFilterRule.getType() == 0) {
                    if (url.contains(adFilterRule.getContent())) {
                        return true;
                    }
                } else if (adFilterRule.getType() == 1) {
                    if (adFilterRule.getContent().equalsIgnoreCase(url)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }
}
