/*
 * Builds in memory the objects Maven would hand a plugin, without running Maven. model() makes a
 * small pom model, project() turns a model into a project whose deploy and remote entries are
 * artifact repositories, and parameters() pairs a project with a standalone resolver. Callers use
 * them in that order, passing the model into project() and the project into parameters().
 */
package com.garletia.exchange.mavenfacade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.ArtifactRepositoryPolicy;
import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.artifact.repository.layout.DefaultRepositoryLayout;
import org.apache.maven.model.DeploymentRepository;
import org.apache.maven.model.DistributionManagement;
import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.project.MavenProject;
import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.repository.LocalRepository;
import org.eclipse.aether.supplier.RepositorySystemSupplier;

/**
 * Builds projects and plugin parameters the way Maven hands them to a plugin, for the tests and
 * the Example.
 */
public final class Projects {

    /**
     * Only static factories, so no instances.
     */
    private Projects() {
    }

    /**
     * A "com.example:demo:1.0.0" model with the given deploy repository and remote repositories.
     */
    public static Model model(String deployUrl, String... remoteUrls) {
        // No packaging is set, so the model reports Maven's default 'jar'.
        Model model = new Model();
        model.setGroupId("com.example");
        model.setArtifactId("demo");
        model.setVersion("1.0.0");
        DeploymentRepository repository = new DeploymentRepository();
        repository.setId("exchange");
        repository.setUrl(deployUrl);
        model.setDistributionManagement(new DistributionManagement());
        model.getDistributionManagement().setRepository(repository);
        for (int i = 0; i < remoteUrls.length; i++) {
            Repository remote = new Repository();
            // Ids follow the index, so two URLs give 'remote0' and 'remote1'.
            remote.setId("remote" + i);
            remote.setUrl(remoteUrls[i]);
            model.addRepository(remote);
        }
        return model;
    }

    /**
     * A project of the model, with its base directory and with the release and remote artifact
     * repositories that Maven would build from the model.
     */
    public static MavenProject project(File pomFile, Model model) {
        MavenProject project = new MavenProject(model);
        // Setting the file also makes the pom's parent folder the base directory, which
        // getMavenProjectAbsolutePath reads.
        project.setFile(pomFile);
        // getDistributionManagementArtifactRepository asks the project artifact whether the
        // version is a snapshot, so the artifact must be set before the deploy repository is read.
        project.setArtifact(new DefaultArtifact(project.getGroupId(), project.getArtifactId(), project.getVersion(), null,
                project.getPackaging(), null, new DefaultArtifactHandler(project.getPackaging())));
        DistributionManagement distributionManagement = model.getDistributionManagement();
        if (distributionManagement != null && distributionManagement.getRepository() != null) {
            DeploymentRepository repository = distributionManagement.getRepository();
            // Only the release repository is set; for version 1.0.0 that is the one
            // getDistributionManagementArtifactRepository returns.
            project.setReleaseArtifactRepository(repository(repository.getId(), repository.getUrl()));
        }
        List<ArtifactRepository> remotes = new ArrayList<>();
        for (Repository repository : model.getRepositories()) {
            remotes.add(repository(repository.getId(), repository.getUrl()));
        }
        // Kept in the model's order, so remote index i is the i-th URL passed to model().
        project.setRemoteArtifactRepositories(remotes);
        return project;
    }

    /**
     * Parameters with a standalone resolver whose local repository is the given folder.
     */
    public static MavenPluginParameters parameters(MavenProject project, File localRepository) {
        // Builds a resolver from its default components without a dependency-injection container.
        RepositorySystem system = new RepositorySystemSupplier().get();
        DefaultRepositorySystemSession session = MavenRepositorySystemUtils.newSession();
        // The resolver needs the session's local repository manager before it can deploy; a fresh
        // folder per call keeps runs from sharing cached artifacts.
        session.setLocalRepositoryManager(system.newLocalRepositoryManager(session, new LocalRepository(localRepository)));
        return new MavenPluginParameters(project, system, session);
    }

    private static ArtifactRepository repository(String id, String url) {
        // Default layout and default release and snapshot policies, as Maven gives a plain
        // repository entry.
        return new MavenArtifactRepository(id, url, new DefaultRepositoryLayout(), new ArtifactRepositoryPolicy(), new ArtifactRepositoryPolicy());
    }
}
