/*
 * Builds the exchange-docs path under the Maven project's absolute path, checks directories on
 * disk, and passes uploads to the deploy-file plugin. Both collaborators are supplied at
 * construction and shared by the methods.
 */
package com.garletia.exchange.mavenfacade.utils;

import com.garletia.exchange.mavenfacade.DeployFilePlugin;
import com.garletia.exchange.mavenfacade.MavenPluginParameters;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DeployerUtils {

    public static final String EXCHANGE_DOCS_DIR = "exchange-docs";

    private final MavenPluginParameters mavenPluginParameters;
    private final DeployFilePlugin deployFilePlugin;

    public DeployerUtils(MavenPluginParameters mavenPluginParameters, DeployFilePlugin deployFilePlugin) {
        this.mavenPluginParameters = mavenPluginParameters;
        this.deployFilePlugin = deployFilePlugin;
    }

    public String getExchangeDocsPath() {
        final String projectBasePath = this.mavenPluginParameters.getMavenProjectAbsolutePath();
        // For a project at /work/app this yields /work/app/exchange-docs, joined with the platform
        // separator.
        return Paths.get(projectBasePath, EXCHANGE_DOCS_DIR).toString();
    }

    public boolean directoryExists(String directoryPath) {
        return Files.isDirectory(Paths.get(directoryPath));
    }

    public boolean directoryIsEmpty(String exchangeDocsPath) {
        File file = new File(exchangeDocsPath);
        // isDirectory is checked first, so list(), which returns null for a non-directory, is not
        // reached for a missing path or a plain file; both yield false.
        return file.isDirectory() && file.list().length == 0;
    }

    public void deploy(String filepath, String classifier, String packaging) {
        try {
            deployFilePlugin.deployFile(filepath, classifier, packaging);
        } catch (Exception e) {
            // Any failure, checked or not, is rethrown unchecked with the file path in the message
            // and the original kept as the cause.
            throw new RuntimeException("Failed uploading " + filepath + " file", e);
        }
    }

}
