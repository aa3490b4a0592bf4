/*
 * Gives one deploy id to the Exchange repository URLs of a Maven project. When the project's
 * deploy repository URL passes isMavenV3Uri, updateRepositoryUri reads the id from the supplied
 * properties, or generates and stores one if absent. It then appends it as a path segment to the
 * first matching remote repository and to the distribution management artifact repository. Because
 * the id lives in the shared Properties, later calls with the same object reuse it.
 */
package com.garletia.exchange.mavenfacade.utils;

import java.util.List;
import java.util.Properties;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.model.DeploymentRepository;
import org.apache.maven.model.DistributionManagement;
import org.apache.maven.project.MavenProject;

public class ExchangeRepositoryBuilder {

    private static String RUN_ID_PARAMETER = "runId";
    /**
     * Property key under which the deploy id is read from and written back to the supplied
     * Properties.
     */
    private static String X_DEPLOY_ID_HEADER = "X-EXCHANGE-DEPLOY-ID";
    private static final ExchangeUriChecker exchangeUriChecker = new ExchangeUriChecker();

    public static void updateRepositoryUri(MavenProject project, Properties systemProperties){
        DistributionManagement distributionManagement = project.getDistributionManagement();
        // A project with no distribution management is treated as having no deploy repository, so
        // nothing is changed.
        DeploymentRepository repository = distributionManagement != null ? distributionManagement.getRepository() : null;

        if (repository != null && exchangeUriChecker.isMavenV3Uri(repository.getUrl())){
            String xRunId = (String) systemProperties.get(X_DEPLOY_ID_HEADER);

            // Stored back only when generated, so the same Properties object yields the same id on
            // later calls.
            if (xRunId == null) {
                xRunId = String.valueOf(UUIDGenerator.generate());
                systemProperties.setProperty(X_DEPLOY_ID_HEADER, xRunId);
            }

            injectRunIdIntoMavenProjectArtifacts(project, xRunId);
        }
    }

    /**
     * Edits the url for individual repositories within the project, NOT the deploy repository url from
     * project.getDistributionManagement().getRepository();
     *
     * @param project The project with the url to update
     * @param xRunId The runId the url will point to
     */
    public static void injectRunIdIntoMavenProjectArtifacts(MavenProject project, String xRunId) {

        List<ArtifactRepository> remoteArtifactRepositories = project.getRemoteArtifactRepositories();
        ArtifactRepository exchangeRemoteArtifact = null;

        // Only the first remote repository whose URL matches is changed; any later matches keep
        // their URLs.
        for (ArtifactRepository eachArtifact : remoteArtifactRepositories){
            if (exchangeUriChecker.isMavenV3Uri(eachArtifact.getUrl())){
                exchangeRemoteArtifact = eachArtifact;
                break;
            }
        }

        if (exchangeRemoteArtifact != null){
            injectRunIdIntoArtifact(exchangeRemoteArtifact, xRunId);
        }

        ArtifactRepository distributionManagementArtifact = project.getDistributionManagementArtifactRepository();

        // Checked on its own, so this URL is updated whether or not a remote repository matched.
        if(exchangeUriChecker.isMavenV3Uri(distributionManagementArtifact.getUrl())){
            injectRunIdIntoArtifact(distributionManagementArtifact, xRunId);
        }
    }

    private static void injectRunIdIntoArtifact(ArtifactRepository artifactRepository, String xRunId){
        artifactRepository.setUrl(artifactRepository.getUrl() + "/" + RUN_ID_PARAMETER + "/" + xRunId);
    }
}
