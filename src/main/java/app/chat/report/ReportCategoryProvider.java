/*
 * Gives ApiRequest2 callers the URL from ChatApi.REPORT_CATEGORY.publicUrl(), computed once per
 * instance, and a flag that nothing here sets, so isFlagSet always returns false.
 */
package app.chat.report;

import com.sendbird.android.internal.network.commands.api.ChatApi;

import app.net.ApiRequest2;

public final class ReportCategoryProvider implements ApiRequest2 {

    private boolean flagSet = false;

    private final String req = ChatApi.REPORT_CATEGORY.publicUrl();

    @Override
    public String getUrl() {
        return this.req;
    }

    @Override
    public boolean isFlagSet() {
        return this.flagSet;
    }
}
