/*
 * Checks that the two publication providers read their JSON files from the run id repository and
 * refuse a deploy URL without a run id. A temporary folder's file: URL is passed as a custom
 * domain, so the checker accepts it and the providers' URL connections read local files.
 */
package com.garletia.exchange.mavenfacade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.garletia.exchange.mavenfacade.dto.Status;
import com.garletia.exchange.mavenfacade.dto.Validation;
import com.garletia.exchange.mavenfacade.utils.ExchangeHelper;
import com.garletia.exchange.mavenfacade.utils.ExchangeUriChecker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.maven.project.MavenProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PublicationProvidersTest {

  @Rule
  public TemporaryFolder temporaryFolder = new TemporaryFolder();

  private MavenPluginParameters parameters(String domain, String deployPath) throws IOException {
    // The deploy URL is domain plus path, e.g.
    // 'file:/tmp/x/exchange/api/v3/organizations/org1/maven'.
    MavenProject project = Projects.project(new File(temporaryFolder.getRoot(), "pom.xml"), Projects.model(domain + deployPath));
    return Projects.parameters(project, temporaryFolder.newFolder("local"));
  }

  @Test
  public void statusAndPreConditionsAreReadFromRunIdRepository() throws IOException {
    // A folder's URI ends in '/', which is stripped so that appending '/api/...' gives no double
    // slash.
    String domain = temporaryFolder.newFolder("exchange").toURI().toString().replaceAll("/$", "");
    List<String> customDomains = Collections.singletonList(domain);
    MavenPluginParameters parameters = parameters(domain, "/api/v3/organizations/org1/maven");
    Properties properties = new Properties();
    // With a stored run id the helper uses it, so the deploy URL ends in '/maven/runId/run-1'.
    properties.setProperty("X-EXCHANGE-DEPLOY-ID", "run-1");
    new ExchangeHelper(customDomains).updateRepositoryUri(parameters.getMavenProject(), properties);

    // Mirrors the URL get() builds: deploy URL, group path 'com/example', artifactId and version,
    // then '<artifactId>-<version>-<classifier>.json'.
    File versionDir = new File(temporaryFolder.getRoot(), "exchange/api/v3/organizations/org1/maven/runId/run-1/com/example/demo/1.0.0");
    Files.createDirectories(versionDir.toPath());
    Files.write(new File(versionDir, "demo-1.0.0-status.json").toPath(),
        "{\"status\":\"running\"}".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(versionDir, "demo-1.0.0-preConditions.json").toPath(),
        "{\"valid\":false,\"errors\":[\"no icon\",\"no docs\"]}".getBytes(StandardCharsets.UTF_8));

    ExchangeUriChecker checker = new ExchangeUriChecker(customDomains);
    PublicationStatusProvider statusProvider = new PublicationStatusProvider(parameters, checker);
    Status status = statusProvider.get();
    Validation validation = new PublicationPreConditionsProvider(parameters, checker).get();

    assertEquals("running", status.getStatus());
    assertFalse(validation.isValid());
    assertEquals(Arrays.asList("no icon", "no docs"), validation.getErrors());

    // get() turns off caches on its connection, so the next call sees the rewritten file.
    Files.write(new File(versionDir, "demo-1.0.0-status.json").toPath(),
        "{\"status\":\"completed\"}".getBytes(StandardCharsets.UTF_8));
    // get() takes its type from the assignment; chained here there is none, so the type witness is
    // needed to call getStatus.
    assertEquals("completed", statusProvider.<Status>get().getStatus());
  }

  @Test
  public void deployUrlWithoutRunIdIsRefused() throws IOException {
    MavenPluginParameters parameters = parameters("https://maven.anypoint.mulesoft.com", "/api/v3/organizations/org1/maven");
    try {
      // validateMavenV3RunIdUri throws before any connection is opened, so the host is never
      // contacted.
      new PublicationStatusProvider(parameters, new ExchangeUriChecker()).get();
      fail("a deploy url without run id was accepted");
    } catch (RuntimeException e) {
      assertEquals("Repository url is not valid. It should follow this pattern: /api/v3/organizations/(.+)/maven/runId/(.+)$",
          e.getMessage());
    }
  }
}
