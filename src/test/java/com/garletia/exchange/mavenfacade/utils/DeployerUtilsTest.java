/*
 * Checks DeployerUtils: where it finds the exchange-docs folder, how it judges that folder, and
 * how deploy() writes files into the distribution repository. setUp points the deploy repository
 * at a local folder's file: URI, so the resolver writes deployed files there and the test can read
 * them back.
 */
package com.garletia.exchange.mavenfacade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garletia.exchange.mavenfacade.DeployFilePlugin;
import com.garletia.exchange.mavenfacade.MavenPluginParameters;
import com.garletia.exchange.mavenfacade.Projects;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.maven.project.MavenProject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeployerUtilsTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private File projectDir;
    private File repositoryDir;
    private DeployerUtils deployerUtils;

    @Before
    public void setUp() throws IOException {
        projectDir = temporaryFolder.newFolder("project");
        repositoryDir = temporaryFolder.newFolder("repository");
        // No v3 or run id URL is needed here; deploy goes to whatever repository the project
        // names.
        MavenProject project = Projects.project(new File(projectDir, "pom.xml"), Projects.model(repositoryDir.toURI().toString()));
        MavenPluginParameters parameters = Projects.parameters(project, temporaryFolder.newFolder("local"));
        deployerUtils = new DeployerUtils(parameters, new DeployFilePlugin(parameters));
    }

    @Test
    public void exchangeDocsDirectoryIsFoundAndChecked() throws IOException {
        String exchangeDocsPath = deployerUtils.getExchangeDocsPath();
        // The folder is expected directly under the project's base directory, the pom's parent.
        assertEquals(new File(projectDir, "exchange-docs").getAbsolutePath(), exchangeDocsPath);

        assertFalse(deployerUtils.directoryExists(exchangeDocsPath));
        // A missing folder counts as not empty as well as not existing, so both checks are needed
        // to tell a missing folder from an empty one.
        assertFalse(deployerUtils.directoryIsEmpty(exchangeDocsPath));

        File exchangeDocs = new File(exchangeDocsPath);
        assertTrue(exchangeDocs.mkdir());
        assertTrue(deployerUtils.directoryExists(exchangeDocsPath));
        assertTrue(deployerUtils.directoryIsEmpty(exchangeDocsPath));

        Files.write(new File(exchangeDocs, "home.md").toPath(), "# Home".getBytes(StandardCharsets.UTF_8));
        assertTrue(deployerUtils.directoryExists(exchangeDocsPath));
        assertFalse(deployerUtils.directoryIsEmpty(exchangeDocsPath));
    }

    @Test
    public void deployPutsEachFileUnderItsClassifier() throws IOException {
        File docs = temporaryFolder.newFile("docs.zip");
        Files.write(docs.toPath(), "docs".getBytes(StandardCharsets.UTF_8));
        File icon = temporaryFolder.newFile("icon.png");
        Files.write(icon.toPath(), "icon".getBytes(StandardCharsets.UTF_8));

        // Same coordinates but different classifiers and extensions, so the two files sit side by
        // side.
        deployerUtils.deploy(docs.getPath(), "docs", "zip");
        deployerUtils.deploy(icon.getPath(), "icon", "png");

        // Default layout: group 'com.example' becomes 'com/example', then artifactId and version.
        File versionDir = new File(repositoryDir, "com/example/demo/1.0.0");
        assertEquals("docs", new String(Files.readAllBytes(new File(versionDir, "demo-1.0.0-docs.zip").toPath()), StandardCharsets.UTF_8));
        assertEquals("icon", new String(Files.readAllBytes(new File(versionDir, "demo-1.0.0-icon.png").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void deployOfMissingFileFailsWithItsPath() {
        String missing = new File(projectDir, "missing.zip").getPath();
        try {
            deployerUtils.deploy(missing, "docs", "zip");
            fail("a missing file was deployed");
        } catch (RuntimeException e) {
            // The failure is wrapped in a RuntimeException naming the path, with the resolver's
            // error kept as the cause.
            assertEquals("Failed uploading " + missing + " file", e.getMessage());
            assertNotNull(e.getCause());
        }
    }
}
