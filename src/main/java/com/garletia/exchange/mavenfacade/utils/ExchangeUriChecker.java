package com.garletia.exchange.mavenfacade.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ExchangeUriChecker {

    private final Pattern anypointPrefixUriPattern = Pattern.compile("^https://maven\\.(.*(\\.platform\\.mulesoft\\.com|anypoint\\.mulesoft\\.com)/)");

    /**
     * ".*" allows any subdomain in front of the host.
     */
    private static final String exchangeAnypointDomain = "https://.*anypoint\\.mulesoft\\.com";
    private static final String exchangePlatformDomain = "https://.*platform\\.mulesoft\\.com";
    /**
     * Accepts API versions 1 to 3. The greedy group means "organizations/a/b/maven" yields "a/b"
     * as the organization.
     */
    private static final String exchangeRepositoryBasePath = "/api/v[1-3]/organizations/(.+)/maven$";
    /**
     * Unlike the general pattern, "(.*)" also accepts an empty organization segment.
     */
    private static final String exchangeV3RepositoryBasePath = "/api/v3/organizations/(.*)/maven$";
    private static final String exchangeV3RepositoryWithoutOrganizationIdBasePath = "/api/v3/maven$";
    /**
     * The run id group may span further path segments, because ".+" also matches "/".
     */
    private static final String exchangeV3RunIdRepositoryUriBasePath = "/api/v3/organizations/(.+)/maven/runId/(.+)$";

    private List<Pattern> exchangeRepositoryUriPatterns;
    private List<Pattern> exchangeV3RepositoryUriPatterns;
    private List<Pattern> exchangeV3RepositoryUriWithoutOrganizationPatterns;
    private List<Pattern> exchangeV3RunIdRepositoryUriPatterns;

    private List<String> customDomains;

    public ExchangeUriChecker() {
        this(new ArrayList<>());
    }

    /**
     * Custom domains are spliced in as raw regex text before each path. They must therefore
     * include the scheme, and an unescaped "." in them matches any character.
     */
    public ExchangeUriChecker(List<String> customDomains) {
        this.customDomains = customDomains;
        this.exchangeRepositoryUriPatterns = getPatterns(exchangeRepositoryBasePath);
        this.exchangeV3RepositoryUriPatterns = getPatterns(exchangeV3RepositoryBasePath);
        this.exchangeV3RepositoryUriWithoutOrganizationPatterns = getPatterns(exchangeV3RepositoryWithoutOrganizationIdBasePath);
        this.exchangeV3RunIdRepositoryUriPatterns = getPatterns(exchangeV3RunIdRepositoryUriBasePath);
    }

    /**
     * Performs a check on the URI to identify Exchange repositories.
     * Note that this method works checking some common patterns,
     * so non Exchange uris might be considered as such and the otherwise.
     *
     * @param uri the uri to check
     * @return whether the uri points to the Exchange repo or not
     */
    public boolean isExchangeRepo(String uri) {
        return evaluatePatterns(exchangeRepositoryUriPatterns, uri);
    }

    /**
     * Extract the organization id from the repo uri
     *
     * @param uri the uri to extract from
     * @return the organization id or null if not found
     */
    public String extractOrganizationIdFromExchangeRepositoryUri(String uri) {
        String organizationId = null;
        String sanitizedUri = sanitizeUri(uri);
        // Patterns are tried in order, custom domains first, and the first full match supplies the
        // organization.
        for (Pattern exchangeRepositoryUriPattern : exchangeRepositoryUriPatterns) {
            Matcher matcher = exchangeRepositoryUriPattern.matcher(sanitizedUri);
            if (matcher.matches()) {
                organizationId = matcher.group(1);
                break;
            }
        }
        return organizationId;
    }

    /**
     * Extract the base Anypoint uri for the different endpoints to call
     *
     * @param uri the repository uri to extract from
     * @return the base anypoint uri or null if it cannot be identified
     */
    public String extractBaseAnypointUriFromMavenRepositoryUri(String uri) {
        // The first custom domain is returned whatever the uri is, with no pattern check; this
        // list is read live rather than at construction.
        if(customDomains.size() > 0) {
            return this.customDomains.get(0);
        }
        String baseUri = null;
        Matcher matcher = anypointPrefixUriPattern.matcher(uri);
        if (matcher.find()) {
            baseUri = "https://" + matcher.group(1);
        }
        return baseUri;
    }

    /**
     * Checks if the given uri matches the v3 repository format
     *
     * @param uri the uri to check
     * @return true if the uri matches the v3 repository format
     */
    public boolean isMavenV3Uri(String uri) {
        return evaluatePatterns(exchangeV3RepositoryUriPatterns, uri);
    }

    /**
     * Checks if the given uri matches the v3 repository format without organizationId nor runId
     *
     * @param uri the uri to check
     * @return true if the uri matches the v3 repository format without organizationId nor runId
     */
    public boolean isMavenV3UriWithoutOrganization(String uri) {
        return evaluatePatterns(exchangeV3RepositoryUriWithoutOrganizationPatterns, uri);
    }

    /**
     * Checks if the given uri matches the v3 repository format with a runId in the uri
     *
     * @param uri the uri to check
     * @return true if the uri matches the v3 runId repository format
     */
    public boolean isMavenV3RunIdUri(String uri) {
        return evaluatePatterns(exchangeV3RunIdRepositoryUriPatterns, uri);
    }

    /**
     * Fails unless the given uri matches the v3 repository format with a runId in the uri.
     * Requires a non-empty id after "runId/", so a URL ending in "/runId/" fails validation.
     *
     * @param runIdUri the uri to check
     * @throws RuntimeException naming the expected run id path when the uri does not match
     */
    public void validateMavenV3RunIdUri(String runIdUri) throws RuntimeException {
        if (!isMavenV3RunIdUri(runIdUri)) {
            throw new RuntimeException("Repository url is not valid. It should follow this pattern: " + exchangeV3RunIdRepositoryUriBasePath);
        }
    }

    private List<Pattern> getPatterns(String pathname) {
        // Custom domains are copied first so they are tried before the two built-in domains, and
        // the caller's list is never modified.
        List<String> domains = new ArrayList<>(customDomains);
        domains.add(exchangeAnypointDomain);
        domains.add(exchangePlatformDomain);
        List<Pattern> patterns = new ArrayList<>();
        for (String domain : domains) {
            // "^" together with matches() requires the whole sanitized uri to fit domain plus
            // path.
            patterns.add(Pattern.compile(String.format("^%s%s", domain, pathname)));
        }
        return patterns;
    }

    private boolean evaluatePatterns(List<Pattern> patterns, String uri) {
        String sanitizedUri = sanitizeUri(uri);
        for (Pattern pattern : patterns) {
            if (pattern.matcher(sanitizedUri).matches()) {
                return true;
            }
        }
        return false;
    }

    private String sanitizeUri(String uri) {
        // Splitting and rejoining removes trailing slashes, so ".../maven/" still matches
        // "maven$". Inner double slashes are kept. A null uri throws.
        return Arrays.stream(uri.split("/"))
                .filter(Objects::nonNull)
                .collect(Collectors.joining("/"));
    }
}
