/*
 * Exercises ExchangeUriChecker's reading of Exchange Maven repository URIs. The checks cover
 * recognising them on built-in and configured hosts and telling the three v3 forms apart. They
 * also cover rejecting a v3 URI that lacks a run id and extracting the organization id and the
 * base platform URI. The two checker fields are shared by all tests: one knows only the built-in
 * hosts, the other is given one extra domain. Every test builds its URIs from the constants, so
 * results depend only on host, API version and path shape.
 */
package com.garletia.exchange.mavenfacade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ExchangeUriCheckerTest {

    private static final String ANYPOINT = "https://maven.anypoint.mulesoft.com";
    private static final String PLATFORM = "https://maven.eu1.platform.mulesoft.com";
    private static final String CUSTOM = "https://repo.example.com";

    /**
     * The checker built with a custom domain still accepts built-in hosts, as the v2 check on the
     * first host below shows.
     */
    private final ExchangeUriChecker builtIn = new ExchangeUriChecker();
    private final ExchangeUriChecker custom = new ExchangeUriChecker(Collections.singletonList(CUSTOM));

    @Test
    public void exchangeReposOnBuiltInAndCustomDomains() {
        for (String domain : Arrays.asList(ANYPOINT, PLATFORM)) {
            for (String version : Arrays.asList("v1", "v2", "v3")) {
                // Two hosts times three versions times two forms (bare and with a trailing slash)
                // gives twelve URIs that must all be accepted.
                String uri = domain + "/api/" + version + "/organizations/org1/maven";
                assertTrue(uri, builtIn.isExchangeRepo(uri));
                assertTrue(uri, builtIn.isExchangeRepo(uri + "/"));
            }
        }
        // The same URI is refused by the built-in checker and accepted by the custom one, so
        // acceptance hinges on the host list.
        assertFalse(builtIn.isExchangeRepo(CUSTOM + "/api/v3/organizations/org1/maven"));
        assertTrue(custom.isExchangeRepo(CUSTOM + "/api/v3/organizations/org1/maven/"));
        assertTrue(custom.isExchangeRepo(ANYPOINT + "/api/v2/organizations/org1/maven"));
        // Refused cases: an unknown version v4, the plain http scheme, and an empty organization
        // segment.
        assertFalse(builtIn.isExchangeRepo(ANYPOINT + "/api/v4/organizations/org1/maven"));
        assertFalse(builtIn.isExchangeRepo("http://maven.anypoint.mulesoft.com/api/v3/organizations/org1/maven"));
        assertFalse(builtIn.isExchangeRepo(ANYPOINT + "/api/v3/organizations//maven"));
    }

    @Test
    public void v3KindsAreToldApart() {
        String v3 = CUSTOM + "/api/v3/organizations/org1/maven";
        String withoutOrganization = CUSTOM + "/api/v3/maven";
        String runId = v3 + "/runId/abc";

        assertTrue(custom.isMavenV3Uri(v3));
        assertFalse(custom.isMavenV3Uri(withoutOrganization));
        // The plain v3 check fails both on the form without organization and on the runId form, so
        // each form is recognised only by its own method.
        assertFalse(custom.isMavenV3Uri(runId));
        assertFalse(custom.isMavenV3Uri(ANYPOINT + "/api/v2/organizations/org1/maven"));

        assertTrue(custom.isMavenV3UriWithoutOrganization(withoutOrganization));
        assertFalse(custom.isMavenV3UriWithoutOrganization(v3));

        assertTrue(custom.isMavenV3RunIdUri(runId));
        assertFalse(custom.isMavenV3RunIdUri(v3));
        // An empty id after /runId/ does not count as a runId URI.
        assertFalse(custom.isMavenV3RunIdUri(v3 + "/runId/"));
    }

    @Test
    public void validateMavenV3RunIdUriRefusesUriWithoutRunId() {
        builtIn.validateMavenV3RunIdUri(PLATFORM + "/api/v3/organizations/org1/maven/runId/abc");
        try {
            builtIn.validateMavenV3RunIdUri(PLATFORM + "/api/v3/organizations/org1/maven");
            fail("a uri without run id was accepted");
        } catch (RuntimeException e) {
            // The message quotes the expected regular expression verbatim, so changing the pattern
            // means changing this text.
            assertEquals("Repository url is not valid. It should follow this pattern: /api/v3/organizations/(.+)/maven/runId/(.+)$",
                    e.getMessage());
        }
    }

    @Test
    public void organizationIdIsReadOut() {
        assertEquals("org1", builtIn.extractOrganizationIdFromExchangeRepositoryUri(ANYPOINT + "/api/v1/organizations/org1/maven/"));
        assertEquals("org1", custom.extractOrganizationIdFromExchangeRepositoryUri(CUSTOM + "/api/v3/organizations/org1/maven"));
        // A host unknown to the checker yields null even when the path is well formed.
        assertNull(builtIn.extractOrganizationIdFromExchangeRepositoryUri(CUSTOM + "/api/v3/organizations/org1/maven"));
    }

    @Test
    public void baseUriComesFromMavenHostOrFirstCustomDomain() {
        // The base URI is the repository host with its leading "maven." label removed, plus a
        // trailing slash, as both built-in examples show.
        assertEquals("https://anypoint.mulesoft.com/",
                builtIn.extractBaseAnypointUriFromMavenRepositoryUri(ANYPOINT + "/api/v3/organizations/org1/maven"));
        assertEquals("https://eu1.platform.mulesoft.com/",
                builtIn.extractBaseAnypointUriFromMavenRepositoryUri(PLATFORM + "/api/v3/organizations/org1/maven"));
        assertNull(builtIn.extractBaseAnypointUriFromMavenRepositoryUri(CUSTOM + "/api/v3/organizations/org1/maven"));
        ExchangeUriChecker twoDomains = new ExchangeUriChecker(Arrays.asList(CUSTOM, "https://other.example.com"));
        // With custom domains configured, the first one is returned unchanged and without a
        // trailing slash, even for a built-in host URI.
        assertEquals(CUSTOM, twoDomains.extractBaseAnypointUriFromMavenRepositoryUri(ANYPOINT + "/api/v3/organizations/org1/maven"));
    }
}
