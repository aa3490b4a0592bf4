/*
 * Runs the library end to end on a real project, in the order a plugin would. It parses pom.xml
 * into a project, prints what the URI checker makes of the deploy URL, and lets the helper put a
 * run id into the repositories and system properties. It then checks the exchange-docs folder,
 * deploys one file, and reads the pre-conditions and status back. The run id step must come first,
 * since both reads refuse a deploy URL without a run id.
 */
package com.garletia.exchange.mavenfacade;

import com.garletia.exchange.mavenfacade.dto.Status;
import com.garletia.exchange.mavenfacade.dto.Validation;
import com.garletia.exchange.mavenfacade.utils.DeployerUtils;
import com.garletia.exchange.mavenfacade.utils.ExchangeHelper;
import com.garletia.exchange.mavenfacade.utils.ExchangeUriChecker;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.project.MavenProject;

/**
 * Does a Maven plugin's part: reads a project, puts a run id into its repositories, checks its
 * exchange-docs folder, deploys one file and reads the publication's pre-conditions and status.
 * Arguments: PROJECT_DIR CUSTOM_DOMAIN FILE CLASSIFIER PACKAGING.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Exit code 2 marks wrong usage, kept apart from code 1 for a failed run.
        if (args.length != 5) {
            System.err.println("Usage: Example PROJECT_DIR CUSTOM_DOMAIN FILE CLASSIFIER PACKAGING");
            System.exit(2);
        }
        try {
            run(args);
        } catch (Exception e) {
            // Failures such as a failed upload wrap the real reason, so the cause's message is
            // added when there is one.
            System.err.println("Error: " + e.getMessage() + (e.getCause() != null ? " (" + e.getCause().getMessage() + ")" : ""));
            System.exit(1);
        }
    }

    private static void run(String[] args) throws Exception {
        File pomFile = new File(args[0], "pom.xml").getAbsoluteFile();
        Model model;
        try (Reader reader = new FileReader(pomFile)) {
            model = new MavenXpp3Reader().read(reader);
        }
        MavenProject project = Projects.project(pomFile, model);
        MavenPluginParameters parameters = Projects.parameters(project, Files.createTempDirectory("local-repository").toFile());
        List<String> customDomains = Collections.singletonList(args[1]);
        ExchangeUriChecker checker = new ExchangeUriChecker(customDomains);
        ExchangeHelper helper = new ExchangeHelper(customDomains);

        String deployUrl = project.getDistributionManagementArtifactRepository().getUrl();
        System.out.println("Exchange repository: " + checker.isExchangeRepo(deployUrl));
        System.out.println("Organization id:     " + checker.extractOrganizationIdFromExchangeRepositoryUri(deployUrl));
        // customDomains is not empty, so this always prints CUSTOM_DOMAIN itself rather than a
        // part of the URL.
        System.out.println("Base URI:            " + checker.extractBaseAnypointUriFromMavenRepositoryUri(deployUrl));

        Properties properties = System.getProperties();
        helper.saveCustomDomains(properties);
        helper.updateRepositoryUri(project, properties);
        // Read again because the helper may have replaced the repository, e.g.
        // '.../api/v3/organizations/org1/maven' becomes '.../maven/runId/<id>', while a v2 URL
        // stays as it was.
        deployUrl = project.getDistributionManagementArtifactRepository().getUrl();
        System.out.println("Deploy URL:          " + deployUrl);
        System.out.println("Run id:              " + properties.getProperty("X-EXCHANGE-DEPLOY-ID"));
        System.out.println("Custom domains:      " + helper.retrieveCustomDomains(properties));

        DeployerUtils deployerUtils = new DeployerUtils(parameters, new DeployFilePlugin(parameters));
        String exchangeDocsPath = deployerUtils.getExchangeDocsPath();
        System.out.println("exchange-docs:       " + exchangeDocsPath + " (exists: " + deployerUtils.directoryExists(exchangeDocsPath)
                + ", empty: " + deployerUtils.directoryIsEmpty(exchangeDocsPath) + ")");

        deployerUtils.deploy(args[2], args[3], args[4]);
        // Built here with the repository's layout, e.g.
        // '<deployUrl>/com/example/demo/1.0.0/demo-1.0.0-docs.zip', since deploy returns nothing.
        System.out.println("Deployed to:         " + String.format("%s/%s/%s/%s/%s-%s-%s.%s", deployUrl, project.getGroupId().replace('.', '/'),
                project.getArtifactId(), project.getVersion(), project.getArtifactId(), project.getVersion(), args[3], args[4]));

        // If the deploy URL was not a v3 one, no run id was added, so this throws and the run ends
        // with exit code 1.
        Validation validation = new PublicationPreConditionsProvider(parameters, checker).get();
        System.out.println("Pre-conditions:      valid " + validation.isValid() + ", errors " + validation.getErrors());
        Status status = new PublicationStatusProvider(parameters, checker).get();
        System.out.println("Status:              " + status.getStatus());
    }
}
