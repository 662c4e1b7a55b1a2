/*
 * A page component that carries its HTML as a string and is registered with the PAGE component
 * type.
 */
package com.zoho.creator.framework.model.components.page;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;

/** An HTML page component with the HTML it shows. */
public class ZCHtmlView extends ZCComponent {
    /**
     * Null until setHtmlContent is called; the HTML is stored exactly as given.
     */
    private String htmlContent;

    public ZCHtmlView(ZCApplication zcApp, String componentName, String componentLinkName) {
        super(zcApp, ZCComponentType.PAGE, componentName, componentLinkName, -1);
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

}
