/*
 * View-scoped JSF bean for the construction-site list, built on BaseListView with the nested
 * Chantier class as entity and Long ids. loadItems gets raw maps from ChantierService and converts
 * each one field by field into a Chantier, with defaults for missing values. It then narrows the
 * result to filteredItems using the name, client and status filters. Create and update add
 * timestamps to in-memory objects, and performDelete only logs. The details page sets chantierId
 * and calls loadChantierById, which reloads the list and looks up the matching entry.
 */
package dev.lions.btpxpress.view;

import dev.lions.btpxpress.service.ChantierService;

import jakarta.annotation.PostConstruct;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vue de gestion des chantiers
 */
@Named("chantiersView")
@ViewScoped
public class ChantiersView extends BaseListView<ChantiersView.Chantier, Long> implements Serializable {

    /**
     * This logger hides the base class one, so messages from this view log under ChantiersView.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ChantiersView.class);

    @Inject
    ChantierService chantierService;

    // 🎯 FILTRES SPÉCIFIQUES AUX CHANTIERS
    private String filtreNom;
    private String filtreClient;
    /**
     * The value "TOUS" means no status filter.
     */
    private String filtreStatut;
    
    // 🎯 PARAMÈTRE POUR DÉTAILS
    private Long chantierId;

    /**
     * Replaces the base init completely: initializeFields is not called, and errors are handled
     * inside loadItems rather than by the base class's error message.
     */
    @PostConstruct
    @Override
    public void init() {
        // Initialiser le filtre par défaut avant le chargement
        if (filtreStatut == null) {
            filtreStatut = "TOUS";
        }
        loadItems();
    }

    /**
     * Setter pour le filtre de statut
     */
    public void setFiltreStatut(String statut) {
        this.filtreStatut = statut;
    }

    @Override
    public void loadItems() {
        loading = true;
        try {
            // 🎯 CHARGEMENT DES DONNÉES DEPUIS L'API
            items = new ArrayList<>();

            // Appel au service REST pour récupérer les chantiers depuis l'API backend
            List<Map<String, Object>> chantiersData = chantierService.getAllChantiers();
            
            // Convertir les données en objets View
            for (Map<String, Object> data : chantiersData) {
                Chantier c = new Chantier();
                // The id is the String hash code of the backend id's text, widened to Long. For
                // example, a backend id 1 or "1" gives "1".hashCode() = 49, so the id becomes 49.
                // Every lookup by id below compares against this derived value.
                c.setId(data.get("id") != null ? Long.valueOf(data.get("id").toString().hashCode()) : null);
                c.setNom((String) data.get("nom"));
                
                // Extraire le client (peut être un Map ou un String)
                Object clientObj = data.get("client");
                // The client may arrive as a nested object (raisonSociale is used), as a plain
                // string, or neither. A missing client or one of any other type shows as "N/A".
                if (clientObj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> clientData = (Map<String, Object>) clientObj;
                    c.setClient((String) clientData.get("raisonSociale"));
                } else if (clientObj instanceof String) {
                    c.setClient((String) clientObj);
                } else {
                    c.setClient("N/A");
                }
                
                c.setAdresse((String) data.get("adresse"));
                
                // Convertir les dates
                if (data.get("dateDebut") != null) {
                    // LocalDate.parse only accepts the ISO local-date form. A value with a time
                    // part throws, and the outer catch then empties items.
                    c.setDateDebut(LocalDate.parse(data.get("dateDebut").toString()));
                }
                if (data.get("dateFinPrevue") != null) {
                    c.setDateFinPrevue(LocalDate.parse(data.get("dateFinPrevue").toString()));
                }
                
                c.setStatut((String) data.get("statut"));
                
                // Extraire l'avancement
                Object avancementObj = data.get("avancement");
                if (avancementObj != null) {
                    // Any Number is cut to its int value, so a decimal 45.5 gives 45; any other
                    // type goes through its text.
                    c.setAvancement(avancementObj instanceof Number ? 
                        ((Number) avancementObj).intValue() : 
                        Integer.parseInt(avancementObj.toString()));
                } else {
                    c.setAvancement(0);
                }
                
                // Extraire le montant comme budget
                Object montantObj = data.get("montant");
                if (montantObj != null) {
                    // The backend "montant" field fills budget. Any Number type is converted with
                    // doubleValue, a string is parsed, and a missing value becomes 0.0.
                    c.setBudget(montantObj instanceof Number ? 
                        ((Number) montantObj).doubleValue() : 
                        Double.parseDouble(montantObj.toString()));
                } else {
                    c.setBudget(0.0);
                }
                
                // Extraire le coutReel
                Object coutReelObj = data.get("coutReel");
                if (coutReelObj != null) {
                    c.setCoutReel(coutReelObj instanceof Number ? 
                        ((Number) coutReelObj).doubleValue() : 
                        Double.parseDouble(coutReelObj.toString()));
                } else {
                    c.setCoutReel(0.0);
                }
                
                items.add(c);
            }
            
            LOG.info("Chantiers chargés depuis l'API : {} élément(s)", items.size());
            // Filters are built from the current field values on every load, so any change to them
            // takes effect on the next loadItems.
            applyFilters(items, buildFilters());
        } catch (Exception e) {
            LOG.error("Erreur chargement chantiers depuis l'API", e);
            items = new ArrayList<>();
            filteredItems = new ArrayList<>();
            addErrorMessage("Erreur lors du chargement des données");
        } finally {
            loading = false;
        }
    }

    /**
     * 🎯 CONSTRUCTION DES FILTRES
     */
    private List<Predicate<Chantier>> buildFilters() {
        List<Predicate<Chantier>> filters = new ArrayList<>();
        
        // Blank filters are skipped. Matching is a case-insensitive substring test: "Pont" matches
        // "Rénovation pont nord". A site with a null name or client does not match.
        if (filtreNom != null && !filtreNom.trim().isEmpty()) {
            filters.add(c -> c.getNom() != null && c.getNom().toLowerCase().contains(filtreNom.toLowerCase()));
        }
        
        if (filtreClient != null && !filtreClient.trim().isEmpty()) {
            filters.add(c -> c.getClient() != null && c.getClient().toLowerCase().contains(filtreClient.toLowerCase()));
        }
        
        // Status matching is exact and case-sensitive, and "TOUS" turns this filter off.
        if (filtreStatut != null && !filtreStatut.trim().isEmpty() && !"TOUS".equals(filtreStatut)) {
            filters.add(c -> filtreStatut.equals(c.getStatut()));
        }
        
        return filters;
    }

    @Override
    protected void resetFilterFields() {
        filtreNom = null;
        filtreClient = null;
        // The status filter goes back to "TOUS", the same default init sets.
        filtreStatut = "TOUS";
    }

    @Override
    protected String getDetailsPath() {
        // The base viewDetails would build "/chantiers/?id=…". The override below adds "details"
        // after this prefix.
        return "/chantiers/";
    }

    @Override
    protected String getCreatePath() {
        return "/chantiers/nouveau";
    }

    @Override
    protected void performDelete() {
        // This only logs the selected id. The base delete then removes the entry from items and
        // calls loadItems.
        LOG.info("Suppression chantier : {}", selectedItem.getId());
    }
    
    @Override
    protected Chantier createNewEntity() {
        // Defaults for a new site: status PLANIFIE, progress 0, start date today, and creation
        // time now.
        Chantier c = new Chantier();
        c.setStatut("PLANIFIE");
        c.setAvancement(0);
        c.setDateDebut(LocalDate.now());
        c.setDateCreation(LocalDateTime.now());
        return c;
    }
    
    @Override
    protected void performCreate() {
        // The id is the current time in milliseconds, and both timestamps are set to now before
        // the entity is added to items.
        entity.setId(System.currentTimeMillis());
        entity.setDateCreation(LocalDateTime.now());
        entity.setDateModification(LocalDateTime.now());
        items.add(entity);
        LOG.info("Nouveau chantier créé : {}", entity.getNom());
    }
    
    @Override
    protected void performUpdate() {
        entity.setDateModification(LocalDateTime.now());
        LOG.info("Chantier modifié : {}", entity.getNom());
    }
    
    @Override
    protected Long getEntityId(Chantier chantier) {
        return chantier.getId();
    }
    
    @Override
    public String createNew() {
        // prepareNew fills entity with defaults and clears editing before the redirect to the
        // creation page.
        prepareNew();
        return getCreatePath() + "?faces-redirect=true";
    }
    
    /**
     * Works on selectedItem rather than entity and creates a blank Chantier if nothing is
     * selected. It stamps the id and times, adds the entry to items, and redirects to the list.
     */
    public String saveNew() {
        if (selectedItem == null) {
            selectedItem = new Chantier();
        }
        selectedItem.setId(System.currentTimeMillis());
        selectedItem.setDateCreation(LocalDateTime.now());
        selectedItem.setDateModification(LocalDateTime.now());
        items.add(selectedItem);
        LOG.info("Nouveau chantier créé : {}", selectedItem.getNom());
        return "/chantiers?faces-redirect=true";
    }
    
    /**
     * 🎯 CHARGEMENT D'UN CHANTIER PAR ID (pour page détails)
     */
    public void loadChantierById() {
        // Does nothing while chantierId is null. Otherwise it reloads the full list and then
        // searches it linearly for the derived id.
        if (chantierId != null) {
            loadItems(); // Charger tous les chantiers d'abord
            selectedItem = items.stream()
                .filter(c -> c.getId().equals(chantierId))
                .findFirst()
                .orElse(null);
            if (selectedItem == null) {
                LOG.warn("Chantier avec ID {} non trouvé", chantierId);
            }
        }
    }
    
    @Override
    public String viewDetails(Long id) {
        // Charger le chantier avant la navigation
        selectedItem = items.stream()
            .filter(c -> c.getId().equals(id))
            .findFirst()
            .orElse(null);
        if (selectedItem != null) {
            return getDetailsPath() + "details?id=" + id + "&faces-redirect=true";
        }
        return "/chantiers?faces-redirect=true";
    }

    // 🎯 CLASSE INTERNE
    public static class Chantier {
        private Long id;
        private String nom;
        private String client;
        private String adresse;
        private LocalDate dateDebut;
        private LocalDate dateFinPrevue;
        private String statut;
        private int avancement;
        private double budget;
        private double coutReel;
        private LocalDateTime dateCreation;
        private LocalDateTime dateModification;
        
        // 🎯 GETTERS ET SETTERS
        public Long getId() { return id; }
        public String getNom() { return nom; }
        public String getClient() { return client; }
        public String getAdresse() { return adresse; }
        public LocalDate getDateDebut() { return dateDebut; }
        public LocalDate getDateFinPrevue() { return dateFinPrevue; }
        public String getStatut() { return statut; }
        public int getAvancement() { return avancement; }
        public double getBudget() { return budget; }
        public double getCoutReel() { return coutReel; }
        public LocalDateTime getDateCreation() { return dateCreation; }
        public LocalDateTime getDateModification() { return dateModification; }
        
        public void setId(final Long id) { this.id = id; }
        public void setNom(final String nom) { this.nom = nom; }
        public void setClient(final String client) { this.client = client; }
        public void setAdresse(final String adresse) { this.adresse = adresse; }
        public void setDateDebut(final LocalDate dateDebut) { this.dateDebut = dateDebut; }
        public void setDateFinPrevue(final LocalDate dateFinPrevue) { this.dateFinPrevue = dateFinPrevue; }
        public void setStatut(final String statut) { this.statut = statut; }
        public void setAvancement(final int avancement) { this.avancement = avancement; }
        public void setBudget(final double budget) { this.budget = budget; }
        public void setCoutReel(final double coutReel) { this.coutReel = coutReel; }
        public void setDateCreation(final LocalDateTime dateCreation) { this.dateCreation = dateCreation; }
        public void setDateModification(final LocalDateTime dateModification) { this.dateModification = dateModification; }
    }
    
    // 🎯 GETTERS ET SETTERS
    public ChantierService getChantierService() { return chantierService; }
    public String getFiltreNom() { return filtreNom; }
    public String getFiltreClient() { return filtreClient; }
    public String getFiltreStatut() { return filtreStatut; }
    public Long getChantierId() { return chantierId; }
    
    public void setChantierService(final ChantierService chantierService) { this.chantierService = chantierService; }
    public void setFiltreNom(final String filtreNom) { this.filtreNom = filtreNom; }
    public void setFiltreClient(final String filtreClient) { this.filtreClient = filtreClient; }
    public void setChantierId(final Long chantierId) { this.chantierId = chantierId; }
}
