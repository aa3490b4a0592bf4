package com.garletia.exchange.mavenfacade;

import java.io.File;

import org.apache.maven.RepositoryUtils;
import org.apache.maven.project.MavenProject;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.deployment.DeployRequest;
import org.eclipse.aether.deployment.DeploymentException;

/**
 * Deploys single files as artifacts of the project, as the deploy plugin's deploy-file goal does,
 * through the resolver that Maven hands to the plugin.
 */
public class DeployFilePlugin {

    private final MavenPluginParameters mavenPluginParameters;

    public DeployFilePlugin(MavenPluginParameters mavenPluginParameters) {
        this.mavenPluginParameters = mavenPluginParameters;
    }

    /**
     * Deploys a file to the project's distribution repository as an artifact with the project's
     * coordinates, e.g. "&lt;artifactId&gt;-&lt;version&gt;-&lt;classifier&gt;.&lt;packaging&gt;".
     *
     * @param filepath   the path of the file to deploy
     * @param classifier the classifier of the artifact
     * @param packaging  the extension of the artifact
     * @throws DeploymentException if the resolver fails to deploy the file
     */
    public void deployFile(String filepath, String classifier, String packaging) throws DeploymentException {
        MavenProject project = mavenPluginParameters.getMavenProject();
        // The packaging goes into the extension slot, so "demo", "1.0.0", "c" and "zip" deploy as
        // "demo-1.0.0-c.zip".
        Artifact artifact = new DefaultArtifact(project.getGroupId(), project.getArtifactId(), classifier, packaging, project.getVersion())
                .setFile(new File(filepath));
        DeployRequest request = new DeployRequest();
        request.addArtifact(artifact);
        // toRepo keeps the credentials and proxy that Maven set on the repository.
        request.setRepository(RepositoryUtils.toRepo(project.getDistributionManagementArtifactRepository()));
        // The repository URL is read at call time, so a run id put into the distribution
        // repository beforehand is part of the target path.
        mavenPluginParameters.getRepositorySystem().deploy(mavenPluginParameters.getRepositorySystemSession(), request);
    }
}
