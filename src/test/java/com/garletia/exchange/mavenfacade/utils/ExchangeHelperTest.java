/*
 * Checks how ExchangeHelper rewrites a project for a publication run. v3 deploy URLs gain
 * '/runId/<id>' in every place that holds them, and the id is stored in the properties and reused
 * when present. A v2 URL changes nothing, and custom domains round-trip through the properties.
 */
package com.garletia.exchange.mavenfacade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garletia.exchange.mavenfacade.Projects;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;

import org.apache.maven.project.MavenProject;
import org.junit.Test;

public class ExchangeHelperTest {

    private static final String V3 = "https://maven.anypoint.mulesoft.com/api/v3/organizations/org1/maven";
    private static final String V2 = "https://maven.anypoint.mulesoft.com/api/v2/organizations/org1/maven";
    private static final String OTHER_V3 = "https://maven.anypoint.mulesoft.com/api/v3/organizations/org2/maven";

    private static MavenProject project(String deployUrl) {
        // Remotes in order: a non-Exchange repository, the deploy URL itself and a v3 URL of
        // another organization, so index 1 should change and indexes 0 and 2 should not.
        return Projects.project(new File("pom.xml"), Projects.model(deployUrl, "https://repo.example.com/maven2", V3, OTHER_V3));
    }

    @Test
    public void updateRepositoryUriPutsOneRunIdIntoV3Repositories() {
        MavenProject project = project(V3);
        Properties properties = new Properties();
        // The trailing slash lets the test show that the rewritten value drops it.
        properties.setProperty("altDeploymentRepository", "exchange::default::" + V3 + "/");

        new ExchangeHelper().updateRepositoryUri(project, properties);

        // No id was given, so the helper generates one and stores it under this key.
        String runId = properties.getProperty("X-EXCHANGE-DEPLOY-ID");
        String runIdUrl = V3 + "/runId/" + runId;
        assertTrue(new ExchangeUriChecker().isMavenV3RunIdUri(runIdUrl));
        assertEquals(runIdUrl, project.getDistributionManagementArtifactRepository().getUrl());
        // Both the artifact repository and the model's distribution repository must carry the run
        // id URL.
        assertEquals(runIdUrl, project.getDistributionManagement().getRepository().getUrl());
        // Only the remote equal to the deploy URL is rewritten; 'org2' keeps its URL.
        assertEquals(Arrays.asList("https://repo.example.com/maven2", runIdUrl, OTHER_V3),
                Arrays.asList(project.getRemoteArtifactRepositories().get(0).getUrl(),
                        project.getRemoteArtifactRepositories().get(1).getUrl(),
                        project.getRemoteArtifactRepositories().get(2).getUrl()));
        assertEquals("exchange::default::" + runIdUrl, properties.getProperty("altDeploymentRepository"));
    }

    @Test
    public void updateRepositoryUriReusesStoredRunId() {
        MavenProject project = project(V3);
        Properties properties = new Properties();
        properties.setProperty("X-EXCHANGE-DEPLOY-ID", "run-1");

        new ExchangeHelper().updateRepositoryUri(project, properties);

        assertEquals(V3 + "/runId/run-1", project.getDistributionManagementArtifactRepository().getUrl());
    }

    @Test
    public void v2DeployUrlLeavesEverythingAsItWas() {
        MavenProject project = project(V2);
        Properties properties = new Properties();

        new ExchangeHelper().updateRepositoryUri(project, properties);

        // A v2 deploy URL stores no run id and leaves even the v3 remote untouched.
        assertNull(properties.getProperty("X-EXCHANGE-DEPLOY-ID"));
        assertEquals(V2, project.getDistributionManagementArtifactRepository().getUrl());
        assertEquals(V3, project.getRemoteArtifactRepositories().get(1).getUrl());
    }

    @Test
    public void customDomainsAreSavedAndRetrieved() {
        Properties properties = new Properties();
        ExchangeHelper helper = new ExchangeHelper(Arrays.asList("https://a.example.com", "https://b.example.com"));

        assertEquals(Collections.emptySet(), helper.retrieveCustomDomains(properties));
        helper.saveCustomDomains(properties);
        // Compared as sets, so the order of the saved domains is not checked.
        assertEquals(new HashSet<>(Arrays.asList("https://a.example.com", "https://b.example.com")),
                helper.retrieveCustomDomains(properties));
    }
}
