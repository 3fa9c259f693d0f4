/*
 * Spring singleton bean that helps web controllers fill a Spring MVC Model and turn objects into
 * JSON through the injected JsonConverter.
 */
package com.seltetia.tool.util;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;

@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_SINGLETON, proxyMode = ScopedProxyMode.TARGET_CLASS)
public class ControllerHelper {

    @Autowired private JsonConverter _jsonConverter;

    /**
     * Sets "pathValue" to a one-element immutable list and "title" to the name itself; e.g. name
     * "Users" gives pathValue ["Users"] and title "Users".
     */
    public void addPath(String name, Model model) {
        List<String> pathElements = Collections.singletonList(name);
        model.addAttribute("pathValue", pathElements);
        model.addAttribute("title", name);
    }

    public String convertToJson(Object object) {
        return _jsonConverter.convertToJson(object);
    }
}
