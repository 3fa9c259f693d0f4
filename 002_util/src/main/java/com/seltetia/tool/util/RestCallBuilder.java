/*
 * Collects URL, path variables, query parameters, headers and extra message converters through
 * chained calls, then performs one HTTP exchange with a fresh RestTemplate. The URL is only
 * expanded and encoded when a request is sent or buildUrl is called, so variables may be added in
 * any order before that. The builder keeps its state after a call, so a second call reuses every
 * variable, parameter and header.
 */
package com.seltetia.tool.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * General REST call builder.
 */
public class RestCallBuilder {

    private final UriComponentsBuilder _uriComponentsBuilder;
    private final Map<String, Object> _urlVariables;
    private final MultiValueMap<String, String> _headers;
    private final Collection<HttpMessageConverter<?>> _customHttpMessageConverters;

    public RestCallBuilder(String serviceBaseUrl, String functionUrlPart) {
        // Joins the two parts as plain text: the caller supplies any slash between them, and
        // placeholders such as {id} stay unexpanded here.
        _uriComponentsBuilder = UriComponentsBuilder.fromHttpUrl(serviceBaseUrl + functionUrlPart);
        _urlVariables = new HashMap<>();
        _headers = new LinkedMultiValueMap<>();
        _customHttpMessageConverters = new ArrayList<>();
    }

    /**
     * Adds url variable.
     */
    public RestCallBuilder withUrlVariable(String key, Object value) {
        // Replaces an earlier value for the same key; the values fill {key} placeholders in
        // buildUrl.
        _urlVariables.put(key, value);
        return this;
    }

    /**
     * Sets query parameter.
     */
    public RestCallBuilder withQueryParameter(String key, Object... values) {
        // Repeated calls for the same key append further values rather than replacing them.
        _uriComponentsBuilder.queryParam(key, values);
        return this;
    }

    /**
     * Sets header parameter.
     */
    public RestCallBuilder withHeaderParameter(String key, String value) {
        // Appends, so the same header name may carry several values.
        _headers.add(key, value);
        return this;
    }

    /**
     * Sets basic authentication credential header.
     */
    public RestCallBuilder withBasicAuthentication(String username, String passwordPlain) {
        // E.g. user "u" and password "p" give the string "u:p", which is encoded and sent as
        // "Basic " plus the result.
        String plainCredentials = username + ":" + passwordPlain;
        String authorizationValue = "Basic " + CommonUtil.encodeBase64(plainCredentials);
        return withHeaderParameter("Authorization", authorizationValue);
    }

    public RestCallBuilder withCustomHttpMessageConverter(HttpMessageConverter<?> converter) {
        _customHttpMessageConverters.add(converter);
        return this;
    }

    /**
     * Issues a put request with the given object send as body entity.
     */
    public void put(Object putObject) throws RestClientException {
        exchange(HttpMethod.PUT, putObject, Object.class);
    }

    /**
     * Issues a post request with the given object send as body entity.
     */
    public <T> T post(Object postObject, Class<T> resultClass) throws RestClientException {
        return exchange(HttpMethod.POST, postObject, resultClass);
    }

    /**
     * Issues a get request without body entity.
     */
    public <T> T get(Class<T> resultClass) throws RestClientException {
        return exchange(HttpMethod.GET, null, resultClass);
    }

    private <T> T exchange(HttpMethod method, Object bodyObject, Class<T> resultClass) throws RestClientException {
        HttpEntity<Object> entity = new HttpEntity<>(bodyObject, _headers);
        RestTemplate restTemplate = new RestTemplate();
        // Custom converters go ahead of the defaults, so RestTemplate tries them first for
        // matching types.
        if (!_customHttpMessageConverters.isEmpty()) {
            List<HttpMessageConverter<?>> messageConverters = new ArrayList<>();
            messageConverters.addAll(_customHttpMessageConverters);
            messageConverters.addAll(restTemplate.getMessageConverters());
            restTemplate.setMessageConverters(messageConverters);
        }
        return restTemplate.exchange(URI.create(buildUrl()), method, entity, resultClass).getBody();
    }

    public String buildUrl() {
        // Variables are expanded before encode, so their values are percent-encoded along with the
        // rest; e.g. "/items/{id}" with id 5 ends in "/items/5".
        return _uriComponentsBuilder.buildAndExpand(_urlVariables).encode().toUriString();
    }
}
