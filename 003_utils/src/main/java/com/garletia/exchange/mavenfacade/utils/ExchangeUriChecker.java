package com.garletia.exchange.mavenfacade.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExchangeUriChecker {

    /**
     * Accepts API versions 1 to 3; group 1 captures everything between "organizations/" and
     * "/maven", including extra slashes.
     */
    private static final Pattern exchangeRepositoryUriPattern = Pattern.compile("^https://.*anypoint\\.mulesoft\\.com/api/v[1-3]/organizations/(.*)/maven$");
    private static final Pattern exchangeV3RepositoryUriPattern = Pattern.compile("^https://.*anypoint\\.mulesoft\\.com/api/v3/organizations/(.*)/maven$");
    /**
     * Requires a non-empty id after "runId/", so a URL ending in "/runId/" fails validation.
     */
    private static final Pattern exchangeV3RunIdRepositoryUriPattern = Pattern.compile("^https://.*anypoint\\.mulesoft\\.com/api/v3/organizations/(.*)/maven/runId/(.+)$");

    public static boolean isExchangeRepo(String uri){
        return exchangeRepositoryUriPattern.matcher(uri).matches();
    }

    /**
     * Returns null when the URI does not match.
     */
    public static String extractOrganizationIdFromExchangeRepositoryUri(String uri) {
        String organizationId = null;

        Matcher matcher = exchangeRepositoryUriPattern.matcher(uri);
        if (matcher.matches()) {
            organizationId = matcher.group(1);
        }

        return organizationId;
    }

    public static boolean isMavenV3Uri(String uri) {
        return exchangeV3RepositoryUriPattern.matcher(uri).matches();
    }

    public static boolean isMavenV3RunIdUri(String uri) {
        return exchangeV3RunIdRepositoryUriPattern.matcher(uri).matches();
    }

    public static void validateMavenV3RunIdUri(String runIdUri) throws RuntimeException {
        if (!isMavenV3RunIdUri(runIdUri)) {
            throw new RuntimeException("Repository url is not valid. It should follow this pattern: " + exchangeV3RunIdRepositoryUriPattern.pattern());
        }
    }
}
