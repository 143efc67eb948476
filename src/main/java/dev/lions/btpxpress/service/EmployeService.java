/*
 * Retrieves every employee from the backend as a list of untyped JSON maps. The result is never
 * null: a missing body, a status other than 200 or any exception all give an empty list, and the
 * failures are logged.
 */
package dev.lions.btpxpress.service;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service de gestion des employés.
 */
@ApplicationScoped
public class EmployeService {

    private static final Logger LOG = LoggerFactory.getLogger(EmployeService.class);

    @Inject
    @RestClient
    BtpXpressApiClient apiClient;

    public List<Map<String, Object>> getAllEmployes() {
        try {
            LOG.debug("R\u00e9cup\u00e9ration de la liste des employ\u00e9s depuis l'API backend.");
            Response response = apiClient.getEmployes();
            
            // Statuses such as 204 or 404 are not treated as success and land in the else branch.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                // The unchecked cast from the raw List leaves the element types as the JSON
                // provider built them.
                List<Map<String, Object>> employes = response.readEntity(List.class);
                LOG.debug("Employ\u00e9s r\u00e9cup\u00e9r\u00e9s avec succ\u00e8s : {} \u00e9l\u00e9ment(s)", employes != null ? employes.size() : 0);
                return employes != null ? employes : new ArrayList<>();
            } else {
                LOG.warn("Erreur lors de la r\u00e9cup\u00e9ration des employ\u00e9s. Code HTTP : {}", response.getStatus());
                return new ArrayList<>();
            }
        } catch (Exception e) {
            // Passing e last makes SLF4J add the stack trace, while {} receives the message.
            LOG.error("Erreur lors de la communication avec l'API backend pour r\u00e9cup\u00e9rer les employ\u00e9s : {}", e.getMessage(), e);
            return new ArrayList<>();
        }
    }
}
