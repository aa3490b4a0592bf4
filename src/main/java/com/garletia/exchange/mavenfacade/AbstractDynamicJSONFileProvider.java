package com.garletia.exchange.mavenfacade;

import com.garletia.exchange.mavenfacade.utils.ExchangeUriChecker;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.apache.maven.project.MavenProject;

/**
 * Reads a JSON file that the Exchange repository writes, and rewrites while a publication runs,
 * next to the project's artifacts in the run's repository.
 */
public abstract class AbstractDynamicJSONFileProvider {

  private final MavenPluginParameters params;
  private final ExchangeUriChecker checker;

  public AbstractDynamicJSONFileProvider(MavenPluginParameters params, ExchangeUriChecker checker) {
    this.params = params;
    this.checker = checker;
  }

  /**
   * @return the classifier of the JSON file
   */
  public abstract String getClassifier();

  /**
   * @return the type the JSON file is parsed into
   */
  public abstract Type getDtoClass();

  /**
   * Reads the file afresh from the project's distribution repository, whose url must already
   * hold the run id.
   *
   * @param <T> the type given by getDtoClass
   * @return the parsed file
   * @throws IOException if the file cannot be read
   * @throws RuntimeException if the repository url is not a v3 url with a run id
   */
  public <T> T get() throws IOException {
    MavenProject project = params.getMavenProject();
    String repositoryUrl = project.getDistributionManagementArtifactRepository().getUrl();
    // The check comes before the URL is built, so a repository URL without "/runId/<id>" fails
    // here and no request is made.
    checker.validateMavenV3RunIdUri(repositoryUrl);
    String artifactId = project.getArtifactId();
    String version = project.getVersion();
    // Example: group "com.example", artifact "demo", version "1.0.0" and classifier "c" give
    // "<repositoryUrl>/com/example/demo/1.0.0/demo-1.0.0-c.json".
    URL url = new URL(String.format("%s/%s/%s/%s/%s-%s-%s.json", repositoryUrl, project.getGroupId().replace('.', '/'),
        artifactId, version, artifactId, version, getClassifier()));
    URLConnection connection = url.openConnection();
    // Caches are off so each call reads the file as it is now, since the repository rewrites it
    // while the publication runs.
    connection.setUseCaches(false);
    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
      return new Gson().fromJson(reader, getDtoClass());
    }
  }

}
