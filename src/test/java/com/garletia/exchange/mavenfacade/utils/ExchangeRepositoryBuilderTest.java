/*
 * Checks that updating the repository URIs of a project that points at a v3 Exchange repository
 * leaves a deploy id in the given properties. It also checks that the id is appended as a runId
 * path segment to both the distribution repository and the first remote repository.
 */
package com.garletia.exchange.mavenfacade.utils;

import static org.junit.Assert.assertEquals;

import com.garletia.exchange.mavenfacade.Projects;

import java.io.File;
import java.util.Properties;

import org.apache.maven.project.MavenProject;
import org.junit.Test;

public class ExchangeRepositoryBuilderTest {

    private static final String V3 = "https://maven.eu1.platform.mulesoft.com/api/v3/organizations/org1/maven";

    @Test
    public void updateRepositoryUriPutsRunIdIntoV3Repositories() {
        MavenProject project = Projects.project(new File("pom.xml"), Projects.model(V3, V3));
        Properties properties = new Properties();

        ExchangeRepositoryBuilder.updateRepositoryUri(project, properties);

        // The expected URL is rebuilt from the id the call stored, so the test holds for whatever
        // id value is generated.
        String runIdUrl = V3 + "/runId/" + properties.getProperty("X-EXCHANGE-DEPLOY-ID");
        assertEquals(runIdUrl, project.getDistributionManagementArtifactRepository().getUrl());
        assertEquals(runIdUrl, project.getRemoteArtifactRepositories().get(0).getUrl());
    }
}
