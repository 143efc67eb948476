/*
 * Backs a JSF stock list screen. When the view is created, it sets the category and status filters
 * to "TOUS" and calls loadItems. loadItems pulls raw maps from StockService, turns each one into a
 * Stock row, and passes the list, along with predicates built from the four filter fields, to the
 * inherited applyFilters. The inherited list machinery uses the shared items and selectedItem
 * fields, which this class fills through createNewEntity, performCreate and createNew. Creating
 * and updating rows change only the in-memory list and the log, and isEnAlerte flags rows whose
 * quantity is below their threshold.
 */
package dev.lions.btpxpress.view;

import dev.lions.btpxpress.service.StockService;

import jakarta.annotation.PostConstruct;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contrôleur JSF pour la gestion des stocks. BaseListView gère la pagination, tri et filtres.
 * StockView ne conserve que les opérations métier spécifiques (chargement API, surveillance seuils).
 */
@Named("stockView")
@ViewScoped
public class StockView extends BaseListView<StockView.Stock, Long> implements Serializable {
    private static final Logger LOG = LoggerFactory.getLogger(StockView.class);

    /**
     * Supplies the raw stock maps that loadItems converts; the setter further down lets it be
     * replaced outside injection.
     */
    @Inject StockService stockService;

    // Propriétés spécifiques à StockView (filtres métier)
    private String filtreReference;
    private String filtreDesignation;
    private String filtreCategorie;
    private String filtreStatut;
    private Long stockId;

    /**
     * Defaults apply only while a filter is still null, so a value set before the post-construct
     * callback is kept; "TOUS" is the value buildFilters treats as no restriction.
     */
    @Override
    @PostConstruct
    public void init() {
        if (filtreStatut == null) {
            filtreStatut = "TOUS";
        }
        if (filtreCategorie == null) {
            filtreCategorie = "TOUS";
        }
        loadItems();
    }

    /** Setter explicite pour filtreStatut. */
    public void setFiltreStatut(String statut) {
        this.filtreStatut = statut;
    }

    /** Setter explicite pour filtreCategorie. */
    public void setFiltreCategorie(String categorie) {
        this.filtreCategorie = categorie;
    }

    @Override
    public void loadItems() {
        // Rebuilds items from scratch on every call, and the finally block clears loading whether
        // the conversion succeeds or fails.
        loading = true;
        try {
            items = new ArrayList<>();
            List<Map<String, Object>> stocksData = stockService.getAllStocks();

            // Each map field is read by a fixed key, so a missing key gives a null string, while a
            // non-String value under a text key throws ClassCastException and aborts the whole
            // load.
            for (Map<String, Object> data : stocksData) {
                Stock s = new Stock();
                // The id is the hash code of the id value's string form, not the value itself: an
                // id of 12 becomes the string "12" and then 49*31+50 = 1569. A null id stays null.
                s.setId(data.get("id") != null ? Long.valueOf(data.get("id").toString().hashCode()) : null);
                s.setReference((String) data.get("reference"));
                s.setDesignation((String) data.get("designation"));
                s.setCategorie((String) data.get("categorie"));
                s.setUniteMesure((String) data.get("uniteMesure"));
                s.setStatut((String) data.get("statut"));

                // A number is accepted either as a Number or as text parsed with
                // Double.parseDouble, so both 7 and "7.5" work. Null maps to 0.0, and unparsable
                // text throws NumberFormatException, which lands in the catch.
                Object qteObj = data.get("quantiteDisponible");
                if (qteObj != null) {
                    s.setQuantiteDisponible(
                        qteObj instanceof Number ?
                            ((Number) qteObj).doubleValue() :
                            Double.parseDouble(qteObj.toString()));
                } else {
                    s.setQuantiteDisponible(0.0);
                }

                // The threshold follows the same rule, and its 0.0 default means a row with no
                // threshold is never in alert according to isEnAlerte.
                Object seuilObj = data.get("seuilAlerte");
                if (seuilObj != null) {
                    s.setSeuilAlerte(
                        seuilObj instanceof Number ?
                            ((Number) seuilObj).doubleValue() :
                            Double.parseDouble(seuilObj.toString()));
                } else {
                    s.setSeuilAlerte(0.0);
                }

                Object prixObj = data.get("prixUnitaire");
                if (prixObj != null) {
                    s.setPrixUnitaire(
                        prixObj instanceof Number ?
                            ((Number) prixObj).doubleValue() :
                            Double.parseDouble(prixObj.toString()));
                } else {
                    s.setPrixUnitaire(0.0);
                }

                // The text must be in ISO-8601 local date-time form with no offset, otherwise
                // DateTimeParseException empties the list; when the key is absent, dateCreation
                // stays null.
                if (data.get("dateCreation") != null) {
                    s.setDateCreation(LocalDateTime.parse(data.get("dateCreation").toString()));
                }

                items.add(s);
            }

            // The count logged covers every converted row, before the filter predicates are
            // applied on the next line.
            LOG.info("Stocks chargés depuis l'API : {} élément(s)", items.size());
            // Appliquer les filtres depuis BaseListView
            applyFilters(items, buildFilters());
        } catch (Exception e) {
            // Any failure, whether from the service call or from converting a single map, leaves
            // items empty rather than partly filled.
            LOG.error("Erreur chargement stocks depuis l'API", e);
            items = new ArrayList<>();
            filteredItems = new ArrayList<>();
            addErrorMessage("Erreur lors du chargement des données");
        } finally {
            loading = false;
        }
    }

    /**
     * Returns one predicate per active filter, so an empty list means no restriction. Reference
     * and designation match a case-insensitive substring, while category and status need an exact,
     * case-sensitive match. The blank check trims, but matching uses the untrimmed text, so " ab"
     * only matches values with a space before "ab". The lambdas read the filter fields when they
     * are evaluated, not when they are built.
     */
    private List<Predicate<Stock>> buildFilters() {
        List<Predicate<Stock>> filters = new ArrayList<>();
        if (filtreReference != null && !filtreReference.trim().isEmpty()) {
            filters.add(s -> s.getReference() != null && s.getReference().toLowerCase().contains(filtreReference.toLowerCase()));
        }
        if (filtreDesignation != null && !filtreDesignation.trim().isEmpty()) {
            filters.add(s -> s.getDesignation() != null && s.getDesignation().toLowerCase().contains(filtreDesignation.toLowerCase()));
        }
        // Skipping "TOUS" lets the default pass every row, including rows whose category is null.
        if (filtreCategorie != null && !filtreCategorie.trim().isEmpty() && !"TOUS".equals(filtreCategorie)) {
            filters.add(s -> s.getCategorie() != null && s.getCategorie().equals(filtreCategorie));
        }
        if (filtreStatut != null && !filtreStatut.trim().isEmpty() && !"TOUS".equals(filtreStatut)) {
            filters.add(s -> s.getStatut() != null && s.getStatut().equals(filtreStatut));
        }
        return filters;
    }

    @Override
    protected void resetFilterFields() {
        // Restores the same filter state that init sets up: text filters cleared to null and both
        // selects back to "TOUS".
        filtreReference = null;
        filtreDesignation = null;
        filtreCategorie = "TOUS";
        filtreStatut = "TOUS";
    }

    @Override
    protected String getDetailsPath() {
        return "/stock/details";
    }

    @Override
    protected String getCreatePath() {
        return "/stock/nouveau";
    }

    @Override
    protected void performDelete() {
        // Only logs the selected row's id, so selectedItem must be non-null when this runs.
        LOG.info("Suppression stock : {}", selectedItem.getId());
    }

    @Override
    protected Stock createNewEntity() {
        // Provides a blank row with status "DISPONIBLE", zero amounts and the current time as its
        // creation date.
        Stock stock = new Stock();
        stock.setStatut("DISPONIBLE");
        stock.setQuantiteDisponible(0.0);
        stock.setSeuilAlerte(0.0);
        stock.setPrixUnitaire(0.0);
        stock.setDateCreation(LocalDateTime.now());
        return stock;
    }

    @Override
    protected void performCreate() {
        // A row without an id gets the current epoch milliseconds as its id. The creation date is
        // reset to now even if createNewEntity already set one, and the row is appended to items
        // without any service call.
        if (selectedItem.getId() == null) {
            selectedItem.setId(System.currentTimeMillis());
        }
        selectedItem.setDateCreation(LocalDateTime.now());
        items.add(selectedItem);
        LOG.info("Created: {}", selectedItem);
    }

    @Override
    protected void performUpdate() {
        LOG.info("Updated: {}", selectedItem);
    }

    @Override
    protected Long getEntityId(Stock entity) {
        return entity.getId();
    }

    @Override
    public String createNew() {
        // Replaces selectedItem with a row that has only status "DISPONIBLE", leaving the other
        // fields at Java defaults (null or 0.0), and returns a redirect outcome to
        // "/stock/nouveau".
        selectedItem = new Stock();
        selectedItem.setStatut("DISPONIBLE");
        return getCreatePath() + "?faces-redirect=true";
    }

    /**
     * Chargement d'un élément par ID (page détails) : init a déjà chargé la liste.
     */
    public void loadStockById() {
        selectedItem = items.stream().filter(s -> s.getId().equals(stockId)).findFirst().orElse(null);
    }

    // === Logique métier spécifique ===

    /**
     * Vérifie si le stock est en alerte (quantité actuelle strictement inférieure au seuil).
     *
     * @param stock l'entité Stock à vérifier
     * @return true si la quantité disponible est inférieure au seuil d'alerte
     */
    public boolean isEnAlerte(Stock stock) {
        // A row with quantity 5 and threshold 5 is not in alert, while one with quantity 4 and
        // threshold 5 is.
        return stock.getQuantiteDisponible() < stock.getSeuilAlerte();
    }

    // Getters pour les propriétés spécifiques à StockView

    public StockService getStockService() {
        return stockService;
    }

    public String getFiltreReference() {
        return filtreReference;
    }

    public String getFiltreDesignation() {
        return filtreDesignation;
    }

    public String getFiltreCategorie() {
        return filtreCategorie;
    }

    public String getFiltreStatut() {
        return filtreStatut;
    }

    public Long getStockId() {
        return stockId;
    }

    // Setters pour les propriétés spécifiques à StockView

    public void setStockService(final StockService stockService) {
        this.stockService = stockService;
    }

    public void setFiltreReference(final String filtreReference) {
        this.filtreReference = filtreReference;
    }

    public void setFiltreDesignation(final String filtreDesignation) {
        this.filtreDesignation = filtreDesignation;
    }

    public void setStockId(final Long stockId) {
        this.stockId = stockId;
    }

    // Classe interne Stock simple
    public static class Stock {
        /**
         * Holds the row id produced by loadItems or performCreate, or null when the source map had
         * no id.
         */
        private Long id;
        private String reference;
        private String designation;
        private String categorie;
        private String uniteMesure;
        private String statut;
        /**
         * Amounts are primitive doubles, so they read 0.0 rather than null when never set.
         */
        private double quantiteDisponible;
        private double seuilAlerte;
        private double prixUnitaire;
        /**
         * Stays null for rows loaded from maps that had no dateCreation value.
         */
        private LocalDateTime dateCreation;

        public Long getId() {
            return id;
        }

        public String getReference() {
            return reference;
        }

        public String getDesignation() {
            return designation;
        }

        public String getCategorie() {
            return categorie;
        }

        public String getUniteMesure() {
            return uniteMesure;
        }

        public String getStatut() {
            return statut;
        }

        public double getQuantiteDisponible() {
            return quantiteDisponible;
        }

        public double getSeuilAlerte() {
            return seuilAlerte;
        }

        public double getPrixUnitaire() {
            return prixUnitaire;
        }

        public LocalDateTime getDateCreation() {
            return dateCreation;
        }

        public void setId(final Long id) {
            this.id = id;
        }

        public void setReference(final String reference) {
            this.reference = reference;
        }

        public void setDesignation(final String designation) {
            this.designation = designation;
        }

        public void setCategorie(final String categorie) {
            this.categorie = categorie;
        }

        public void setUniteMesure(final String uniteMesure) {
            this.uniteMesure = uniteMesure;
        }

        public void setStatut(final String statut) {
            this.statut = statut;
        }

        public void setQuantiteDisponible(final double quantiteDisponible) {
            this.quantiteDisponible = quantiteDisponible;
        }

        public void setSeuilAlerte(final double seuilAlerte) {
            this.seuilAlerte = seuilAlerte;
        }

        public void setPrixUnitaire(final double prixUnitaire) {
            this.prixUnitaire = prixUnitaire;
        }

        public void setDateCreation(final LocalDateTime dateCreation) {
            this.dateCreation = dateCreation;
        }
    }
}
