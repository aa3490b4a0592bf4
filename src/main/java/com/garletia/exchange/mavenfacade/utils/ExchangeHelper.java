package com.garletia.exchange.mavenfacade.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.model.DeploymentRepository;
import org.apache.maven.model.DistributionManagement;
import org.apache.maven.project.MavenProject;

/**
 * Class containing some Exchange utility functionalities.
 */
public class ExchangeHelper {

    /**
     * Built from the same list as customDomains, but its patterns are compiled once in its
     * constructor, so later edits to the list are not seen by them.
     */
    private ExchangeUriChecker exchangeUriChecker;

    private List<String> customDomains;

    public ExchangeHelper() {
        this(new ArrayList<>());
    }

    /**
     * Creates a new instance with a list of custom domains.
     *
     * @param customDomains the list of custom domains
     */
    public ExchangeHelper(List<String> customDomains) {
        this.customDomains = customDomains;
        this.exchangeUriChecker = new ExchangeUriChecker(customDomains);
    }

    /**
     * Path segment put before the run id: ".../maven" becomes ".../maven/runId/<id>".
     */
    private final String RUN_ID_PARAMETER = "runId";
    private final String X_DEPLOY_ID_HEADER = "X-EXCHANGE-DEPLOY-ID";
    private final String X_ANYPOINT_CUSTOM_DOMAINS = "X-ANYPOINT-CUSTOM-DOMAINS";
    private final String ALT_DEPLOYMENT_REPOSITORY_KEY = "altDeploymentRepository";

    /**
     * Updates the distribution and remote repositories URI if the url of the distribution repository matches
     * Maven V3 format. It will update the repository urls adding a runId, reusing the one stored in the system
     * properties or generating a new one.
     *
     * @param project       The Maven project instance
     * @param systemProperties  The Maven system properties (Will be mutated)
     */
    public void updateRepositoryUri(MavenProject project, Properties systemProperties) {
        DistributionManagement distributionManagement = project.getDistributionManagement();
        DeploymentRepository repository = distributionManagement != null ? distributionManagement.getRepository() : null;
        if (repository != null && exchangeUriChecker.isMavenV3Uri(repository.getUrl())) {
            // Reusing the stored id gives every call in one run the same run id. A non-String
            // value under this key would fail the cast.
            String xRunId = (String) systemProperties.get(X_DEPLOY_ID_HEADER);
            if (xRunId == null) {
                xRunId = String.valueOf(UUIDGenerator.generate());
                systemProperties.setProperty(X_DEPLOY_ID_HEADER, xRunId);
            }
            injectRunIdIntoMavenProjectArtifacts(project, systemProperties, xRunId);
        }
    }

    /**
     * Put the list of custom domains into the system properties for later retrieval by the different components
     * that might be needed.
     *
     * @param systemProperties  The Maven system properties (Will be mutated)
     */
    public void saveCustomDomains(Properties systemProperties) {
        systemProperties.setProperty(X_ANYPOINT_CUSTOM_DOMAINS, new Gson().toJson(customDomains));
    }

    /**
     * Extract the custom domains from the system properties
     *
     * @param systemProperties  The Maven system properties
     * @return  the set with the stored custom domains
     */
    public Set<String> retrieveCustomDomains(Properties systemProperties) {
        // "[]" is the default, so an empty set is returned when nothing was saved. Duplicate
        // domains collapse into one entry.
        String storedStringifiedCustomDomains = systemProperties.getProperty(X_ANYPOINT_CUSTOM_DOMAINS, "[]");
        return new Gson().fromJson(storedStringifiedCustomDomains, HashSet.class);
    }

    /**
     * Injects the runId path segments into the remote+distribution repositories urls.
     *
     * @param project       The Maven project instance
     * @param xRunId        the runId to inject into the url
     */
    private void injectRunIdIntoMavenProjectArtifacts(MavenProject project, Properties systemProperties, String xRunId) {
        List<ArtifactRepository> remoteArtifactRepositories = project.getRemoteArtifactRepositories();
        ArtifactRepository exchangeRemoteArtifact = null;
        // Only the first remote repository with a v3 URL gets the run id; any later ones are left
        // unchanged.
        for(ArtifactRepository artifactRepository : remoteArtifactRepositories) {
            if(exchangeUriChecker.isMavenV3Uri(artifactRepository.getUrl())) {
                exchangeRemoteArtifact = artifactRepository;
                break;
            }
        }

        if(exchangeRemoteArtifact!=null) {
            // There is no model repository to keep in sync for a remote repository, hence null. No
            // properties either, so altDeploymentRepository gets the run id once, with the deploy repository.
            injectRunIdIntoArtifact(exchangeRemoteArtifact, xRunId, null, null);
        }

        ArtifactRepository artifactRepository = project.getDistributionManagementArtifactRepository();
        // Not null here, because updateRepositoryUri calls this only after finding a repository in
        // distributionManagement.
        DeploymentRepository deploymentRepository = project.getDistributionManagement().getRepository();
        if(exchangeUriChecker.isMavenV3Uri(artifactRepository.getUrl())) {
            injectRunIdIntoArtifact(artifactRepository, xRunId, systemProperties, deploymentRepository);
        }
    }

    private void injectRunIdIntoArtifact(ArtifactRepository repository, String xRunId, Properties systemProperties, DeploymentRepository deploymentRepository) {
        List<String> elements = new ArrayList<>(Arrays.asList(repository.getUrl().split("/")));
        elements.add(RUN_ID_PARAMETER);
        elements.add(xRunId);

        if(systemProperties != null) {
            String altRepoUrl = systemProperties.getProperty(ALT_DEPLOYMENT_REPOSITORY_KEY);
            if(altRepoUrl != null) {
                // Adds a separator only when one is missing, so "u/" and "u" both become
                // "u/runId/<id>". The property is rewritten on every call that passes properties.
                String url = altRepoUrl.endsWith("/")
                        ? altRepoUrl + RUN_ID_PARAMETER + "/" + xRunId
                        : altRepoUrl+"/" +RUN_ID_PARAMETER+"/"+xRunId;
                systemProperties.setProperty(ALT_DEPLOYMENT_REPOSITORY_KEY, url);
            }
        }
        String joinedUrl = elements.stream().filter(Objects::nonNull).collect(Collectors.joining("/"));
        repository.setUrl(joinedUrl);

        // Keeps the project model's deployment URL equal to the rewritten artifact repository URL.
        if (deploymentRepository != null) {
            deploymentRepository.setUrl(joinedUrl);
        }
    }
}
