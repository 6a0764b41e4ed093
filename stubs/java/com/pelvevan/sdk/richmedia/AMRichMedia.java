/*
 * Stand-in for the vendor SDK's rich-media screens (com.pelvevan.sdk), which no registry serves:
 * there is no rich media here, so a show reports at once that nothing was shown.
 */
package com.pelvevan.sdk.richmedia;

import java.util.Map;

public class AMRichMedia {

    private static final AMRichMedia instance = new AMRichMedia();

    public static AMRichMedia getInstance() {
        return instance;
    }

    public void startSessionWithOptions(Map<String, Object> options) {
    }

    public void show(AMRichMediaCompletionListener listener) {
        listener.completion(false, false);
    }

    public interface AMRichMediaCompletionListener {
        void showing();

        void completion(boolean isShown, boolean isClicked);
    }
}
