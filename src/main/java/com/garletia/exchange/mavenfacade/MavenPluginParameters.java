package com.garletia.exchange.mavenfacade;

import org.apache.maven.project.MavenProject;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;

/**
 * What the calling Maven plugin is handed by Maven and passes on to this library.
 */
public class MavenPluginParameters {

    /**
     * Values are stored as given, with no null checks, and every getter returns the same instance.
     */
    private final MavenProject mavenProject;
    private final RepositorySystem repositorySystem;
    private final RepositorySystemSession repositorySystemSession;

    /**
     * Creates a new instance with what Maven hands to the plugin.
     *
     * @param mavenProject            the project being built
     * @param repositorySystem        the resolver's repository system
     * @param repositorySystemSession the resolver session of the build
     */
    public MavenPluginParameters(MavenProject mavenProject, RepositorySystem repositorySystem, RepositorySystemSession repositorySystemSession) {
        this.mavenProject = mavenProject;
        this.repositorySystem = repositorySystem;
        this.repositorySystemSession = repositorySystemSession;
    }

    public MavenProject getMavenProject() {
        return mavenProject;
    }

    public RepositorySystem getRepositorySystem() {
        return repositorySystem;
    }

    public RepositorySystemSession getRepositorySystemSession() {
        return repositorySystemSession;
    }

    /**
     * Gives the project's base directory.
     *
     * @return the absolute path of the project's base directory
     */
    public String getMavenProjectAbsolutePath() {
        // Relies on the project having a pom file set, as Projects.project does, so that a base
        // directory exists.
        return mavenProject.getBasedir().getAbsolutePath();
    }
}
