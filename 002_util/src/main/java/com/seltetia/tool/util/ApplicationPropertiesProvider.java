package com.seltetia.tool.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Provides the application's properties to static callers such as {@link LogUtil}.
 *
 */
@Component
public class ApplicationPropertiesProvider {

    private static boolean _developmentMode;

    @Value("${application.developmentMode:false}")
    public void setDevelopmentMode(boolean developmentMode) {
        _developmentMode = developmentMode;
    }

    /**
     * @return true, if the property application.developmentMode is set to true
     */
    public static boolean isDevelopmentMode() {
        return _developmentMode;
    }
}
