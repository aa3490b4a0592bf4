package com.garletia.exchange.mavenfacade.utils;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExchangeUriChecker
{

    private static final String exchangeAnypointDomain = "https://.*anypoint\\.mulesoft\\.com";
    private static final String exchangePlatformDomain = "https://.*platform\\.mulesoft\\.com";

    /**
     * Requires a non-empty organization id, unlike the v3 path below, which accepts an empty one.
     */
    private static final String exchangeRepositoryBasePath = "/api/v[1-3]/organizations/(.+)/maven$";
    private static final String exchangeV3RepositoryBasePath = "/api/v3/organizations/(.*)/maven$";
    private static final String exchangeV3RepositoryWithoutOrganizationIdBasePath = "/api/v3/maven$";

    private static final String exchangeV3RunIdRepositoryUriBasePath = "/api/v3/organizations/(.+)/maven/runId/(.+)$";

    private List<Pattern> exchangeRepositoryUriPatterns;
    private List<Pattern> exchangeV3RepositoryUriPatterns;
    private List<Pattern> exchangeV3RepositoryUriWithoutOrganizationPatterns;
    private List<Pattern> exchangeV3RunIdRepositoryUriPatterns;

    private List<String> customDomains;

    public ExchangeUriChecker()
    {
        this(new ArrayList<>());
    }

    public ExchangeUriChecker(List<String> customDomains)
    {
        this.customDomains = customDomains;
        this.exchangeRepositoryUriPatterns = getPatterns(exchangeRepositoryBasePath);
        this.exchangeV3RepositoryUriPatterns = getPatterns(exchangeV3RepositoryBasePath);
        this.exchangeV3RepositoryUriWithoutOrganizationPatterns = getPatterns(exchangeV3RepositoryWithoutOrganizationIdBasePath);
        this.exchangeV3RunIdRepositoryUriPatterns = getPatterns(exchangeV3RunIdRepositoryUriBasePath);
    }


    private final Pattern anypointPrefixUriPattern = Pattern.compile("^https://maven\\.(.*(\\.platform\\.mulesoft\\.com|anypoint\\.mulesoft\\.com)/)");

    public boolean isExchangeRepo(String uri)
    {
        return evaluatePatterns(exchangeRepositoryUriPatterns, uri);
    }


    public String extractOrganizationIdFromExchangeRepositoryUri(String uri)
    {
        String organizationId = null;

        String sanitizedUri = sanitizeUri(uri);

        for (Pattern exchangeRepositoryUriPattern : exchangeRepositoryUriPatterns)
        {
            Matcher matcher = exchangeRepositoryUriPattern.matcher(sanitizedUri);
            if (matcher.matches())
            {
                // Group 1 is greedy, so an id containing "/" takes everything up to the final
                // "/maven"; returns null when no pattern matches.
                organizationId = matcher.group(1);
                break;
            }
        }

        return organizationId;
    }

    public String extractBaseAnypointUriFromMavenRepositoryUri(String uri)
    {
        // Any custom domain takes precedence here, and only the first one is returned, without
        // matching it against the uri.
        if (customDomains.size() > 0) {
            return customDomains.get(0);
        }

        String baseUri = null;
        Matcher matcher = anypointPrefixUriPattern.matcher(uri);
        if (matcher.find())
        {
            baseUri = "https://" + matcher.group(1);
        }
        return baseUri;
    }

    public boolean isMavenV3Uri(String uri)
    {
        return evaluatePatterns(exchangeV3RepositoryUriPatterns, uri);
    }

    public boolean isMavenV3UriWithoutOrganization(String uri)
    {
        return evaluatePatterns(exchangeV3RepositoryUriWithoutOrganizationPatterns, uri);
    }

    public boolean isMavenV3RunIdUri(String uri)
    {
        return evaluatePatterns(exchangeV3RunIdRepositoryUriPatterns, uri);
    }

    private List<Pattern> getPatterns(String pathname)
    {
        // Custom domains are copied first so they are tried before the two built-in domains, and
        // the caller's list is never modified.
        List<String> domains = Lists.newArrayList(customDomains);

        domains.add(exchangeAnypointDomain);
        domains.add(exchangePlatformDomain);

        List<Pattern> patterns = Lists.newArrayList();

        for (String domain : domains)
        {
            // Custom domains are used as raw regex text, so dots in them match any character
            // unless escaped; each pattern is "^" plus domain plus path.
            patterns.add(Pattern.compile(String.format("^%s%s", domain, pathname)));
        }

        return patterns;
    }

    private boolean evaluatePatterns(List<Pattern> patterns, String uri)
    {
        String sanitizedUri = sanitizeUri(uri);

        for (Pattern pattern : patterns)
        {
            if (pattern.matcher(sanitizedUri).matches()) return true;
        }

        return false;
    }

    // Splitting on "/" drops trailing separators before the parts are joined back together
    private String sanitizeUri(String uri)
    {
        // String.split drops trailing empty strings, so "…/maven/" becomes "…/maven" and can match
        // the "$"-anchored paths; skipNulls has no effect since split never yields null.
        return Joiner.on("/").skipNulls().join(uri.split("/"));
    }
}
