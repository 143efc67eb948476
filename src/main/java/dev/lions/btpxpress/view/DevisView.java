/*
 * Backs a list page of quotes. loadItems converts each raw map from DevisService into a Devis row,
 * normalising the client field, the dates and the two amounts. It then passes the rows, with
 * predicates from the number, client and status filters, to the inherited applyFilters. The status
 * filter uses the value "TOUS", set by init and resetFilterFields, to mean no status restriction.
 * Creation and save actions only stamp rows and append them to the in-memory items list. Lookups
 * by id depend on the hashed ids produced during loading.
 */
package dev.lions.btpxpress.view;

import dev.lions.btpxpress.service.DevisService;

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
 * Exposed to EL as "devisView", with one instance per view.
 */
@Named("devisView")
@ViewScoped
public class DevisView extends BaseListView<DevisView.Devis, Long> implements Serializable {

  private static final Logger LOG = LoggerFactory.getLogger(DevisView.class);

  /**
   * Supplies the raw quote maps that loadItems converts.
   */
  @Inject DevisService devisService;

  // Filtres
  private String filtreNumero;
  private String filtreClient;
  /**
   * This setter sits before the field it writes. init fills in "TOUS" only when the field is still
   * null.
   */
  public void setFiltreStatut(String statut) {
    this.filtreStatut = statut;
  }
  /**
   * "TOUS", null or blank each leave the status filter off.
   */
  private String filtreStatut;

  // Formulaire
  private Long devisId;

  @Override
  @PostConstruct
  public void init() {
    // Valeur par défaut pour le filtre
    if (filtreStatut == null) {
      // Set before loadItems, so the first load applies no status restriction.
      filtreStatut = "TOUS";
    }
    // items sera initialisé dans loadItems()
    loadItems();
  }

  @Override
  public void loadItems() {
    // Cleared in finally, so the flag resets even when a conversion throws.
    loading = true;
    try {
      // Réinitialiser la liste
      items = new ArrayList<>();

      // Récupérer les devis via le service API
      List<Map<String, Object>> devisData = devisService.getAllDevis();

      // Convertir les données Map en objets Devis
      for (Map<String, Object> data : devisData) {
        Devis d = new Devis();
        // Same hashing as in the client list. For example, an id of 7 gives "7".hashCode() = 55,
        // and later lookups must use that value.
        d.setId(data.get("id") != null ? Long.valueOf(data.get("id").toString().hashCode()) : null);
        d.setNumero((String) data.get("numero"));
        d.setObjet((String) data.get("objet"));

        // Gérer le client (peut être un objet ou une chaîne)
        Object clientObj = data.get("client");
        // A map with a non-blank entreprise gives entreprise. Otherwise the name is prenom plus
        // nom, so a null prenom with nom "N" gives "N". A plain string is kept as is, and anything
        // else, including null, gives "N/A".
        if (clientObj instanceof Map) {
          Map<?, ?> clientData = (Map<?, ?>) clientObj;
          String entreprise = (String) clientData.get("entreprise");
          String nom = (String) clientData.get("nom");
          String prenom = (String) clientData.get("prenom");
          d.setClient(entreprise != null && !entreprise.trim().isEmpty() ? entreprise :
                      (prenom != null ? prenom + " " : "") + (nom != null ? nom : ""));
        } else if (clientObj instanceof String) {
          d.setClient((String) clientObj);
        } else {
          d.setClient("N/A");
        }

        // Dates
        if (data.get("dateEmission") != null) {
          // Expects ISO local date text. Anything else throws, and the catch then empties the
          // whole list.
          d.setDateEmission(LocalDate.parse(data.get("dateEmission").toString()));
        }
        if (data.get("dateValidite") != null) {
          d.setDateValidite(LocalDate.parse(data.get("dateValidite").toString()));
        }

        d.setStatut((String) data.get("statut"));

        // Montants
        Object montantHTObj = data.get("montantHT");
        if (montantHTObj != null) {
          // A Number is converted directly; any other value is parsed from its text. For example,
          // "1250.50" gives 1250.5, while non-numeric text throws NumberFormatException and
          // empties the list through the catch.
          d.setMontantHT(montantHTObj instanceof Number ?
                        ((Number) montantHTObj).doubleValue() :
                        Double.parseDouble(montantHTObj.toString()));
        } else {
          d.setMontantHT(0.0);
        }

        // Read with the same rule as montantHT. It is read from the data, not computed from the HT
        // amount.
        Object montantTTCObj = data.get("montantTTC");
        if (montantTTCObj != null) {
          d.setMontantTTC(montantTTCObj instanceof Number ?
                         ((Number) montantTTCObj).doubleValue() :
                         Double.parseDouble(montantTTCObj.toString()));
        } else {
          d.setMontantTTC(0.0);
        }

        // Date création
        if (data.get("dateCreation") != null) {
          // Unlike the emission and validity dates, this is a date-time and needs ISO local
          // date-time text.
          d.setDateCreation(LocalDateTime.parse(data.get("dateCreation").toString()));
        }

        items.add(d);
      }

      LOG.info("Devis chargés depuis l'API : {} élément(s)", items.size());

      // Appliquer les filtres
      // Filtering runs after the log, so the logged count is the number loaded before filters.
      applyFilters(items, buildFilters());

    } catch (Exception e) {
      // Any failure while fetching or converting leaves an empty list rather than a partial one.
      LOG.error("Erreur chargement devis depuis l'API", e);
      items = new ArrayList<>();
      filteredItems = new ArrayList<>();
      addErrorMessage("Erreur lors du chargement des données");
    } finally {
      loading = false;
    }
  }

  /** Construit les prédicats de filtrage */
  private List<Predicate<Devis>> buildFilters() {
    // One predicate is added per active filter. Number and client are case-insensitive substring
    // matches on the untrimmed filter text.
    List<Predicate<Devis>> predicates = new ArrayList<>();

    if (filtreNumero != null && !filtreNumero.trim().isEmpty()) {
      predicates.add(d -> d.getNumero() != null && d.getNumero().toLowerCase().contains(filtreNumero.toLowerCase()));
    }

    if (filtreClient != null && !filtreClient.trim().isEmpty()) {
      predicates.add(d -> d.getClient() != null && d.getClient().toLowerCase().contains(filtreClient.toLowerCase()));
    }

    // Status uses an exact, case-sensitive equals, unlike the substring matches above. "TOUS" is
    // skipped so that it selects every status.
    if (filtreStatut != null && !filtreStatut.trim().isEmpty() && !"TOUS".equals(filtreStatut)) {
      predicates.add(d -> filtreStatut.equals(d.getStatut()));
    }

    return predicates;
  }

  @Override
  protected void resetFilterFields() {
    filtreNumero = null;
    filtreClient = null;
    // Resets to "TOUS" rather than null, matching the off state that init sets.
    filtreStatut = "TOUS";
  }

  @Override
  protected String getDetailsPath() {
    // viewDetails appends "details?id=..." to this prefix.
    return "/devis/";
  }

  @Override
  protected String getCreatePath() {
    return "/devis/nouveau";
  }

  @Override
  protected void performDelete() {
    LOG.info("Suppression devis : {}", selectedItem.getId());
  }

  @Override
  protected Devis createNewEntity() {
    Devis devis = new Devis();
    // A new quote starts as BROUILLON, valid for 30 days. For example, an emission on day D gives
    // a validity date of D+30.
    devis.setStatut("BROUILLON");
    devis.setDateEmission(LocalDate.now());
    devis.setDateValidite(LocalDate.now().plusDays(30));
    devis.setMontantHT(0.0);
    devis.setMontantTTC(0.0);
    devis.setDateCreation(LocalDateTime.now());
    return devis;
  }

  @Override
  protected void performCreate() {
    // A preset id is kept. Otherwise the current epoch milliseconds are used, unlike the hashed
    // ids of loaded rows.
    if (selectedItem.getId() == null) {
      selectedItem.setId(System.currentTimeMillis());
    }
    selectedItem.setDateCreation(LocalDateTime.now());
    // Appended only to the in-memory list, which the next loadItems replaces.
    items.add(selectedItem);
    LOG.info("Created: {}", selectedItem);
  }

  @Override
  protected void performUpdate() {
    // Devis has no modification date, so nothing is stamped here.
    LOG.info("Updated: {}", selectedItem);
  }

  @Override
  protected Long getEntityId(Devis entity) {
    return entity.getId();
  }

  // Méthodes de navigation et actions supplémentaires
  @Override
  public String createNew() {
    // Repeats the status and dates from createNewEntity. The amounts keep their 0.0 default and
    // dateCreation stays null until saveNew.
    selectedItem = new Devis();
    selectedItem.setStatut("BROUILLON");
    selectedItem.setDateEmission(LocalDate.now());
    selectedItem.setDateValidite(LocalDate.now().plusDays(30));
    return getCreatePath() + "?faces-redirect=true";
  }

  public String saveNew() {
    if (selectedItem == null) {
      selectedItem = new Devis();
    }
    // Any id already set is replaced with the current epoch milliseconds.
    selectedItem.setId(System.currentTimeMillis());
    selectedItem.setDateCreation(LocalDateTime.now());
    items.add(selectedItem);
    LOG.info("Nouveau devis créé : {}", selectedItem.getNumero());
    return "/devis?faces-redirect=true";
  }

  public void loadDevisById() {
    if (devisId != null) {
      // Reloads first so the lookup runs against freshly fetched rows.
      loadItems();
      selectedItem = items.stream().filter(d -> d.getId().equals(devisId)).findFirst().orElse(null);
      if (selectedItem == null) {
        LOG.warn("Devis avec ID {} non trouvé", devisId);
      }
    }
  }

  @Override
  public String viewDetails(Long id) {
    // Linear search by the hashed id. With no match it returns to the list page.
    selectedItem = items.stream().filter(d -> d.getId().equals(id)).findFirst().orElse(null);
    if (selectedItem != null) {
      return getDetailsPath() + "details?id=" + id + "&faces-redirect=true";
    }
    return "/devis?faces-redirect=true";
  }

  // Classes DTO
  public static class Devis {
    /**
     * Row model for the list. Loaded rows hold a hashed id, and the client is already reduced to
     * display text.
     */
    private Long id;
    private String numero;
    private String objet;
    private String client;
    private LocalDate dateEmission;
    private LocalDate dateValidite;
    private String statut;
    private double montantHT;
    private double montantTTC;
    private LocalDateTime dateCreation;

    // Getters
    public Long getId() { return id; }
    public String getNumero() { return numero; }
    public String getObjet() { return objet; }
    public String getClient() { return client; }
    public LocalDate getDateEmission() { return dateEmission; }
    public LocalDate getDateValidite() { return dateValidite; }
    public String getStatut() { return statut; }
    public double getMontantHT() { return montantHT; }
    public double getMontantTTC() { return montantTTC; }
    public LocalDateTime getDateCreation() { return dateCreation; }

    // Setters
    public void setId(final Long id) { this.id = id; }
    public void setNumero(final String numero) { this.numero = numero; }
    public void setObjet(final String objet) { this.objet = objet; }
    public void setClient(final String client) { this.client = client; }
    public void setDateEmission(final LocalDate dateEmission) { this.dateEmission = dateEmission; }
    public void setDateValidite(final LocalDate dateValidite) { this.dateValidite = dateValidite; }
    public void setStatut(final String statut) { this.statut = statut; }
    public void setMontantHT(final double montantHT) { this.montantHT = montantHT; }
    public void setMontantTTC(final double montantTTC) { this.montantTTC = montantTTC; }
    public void setDateCreation(final LocalDateTime dateCreation) { this.dateCreation = dateCreation; }
  }

  // Getters pour les champs exposés
  public DevisService getDevisService() { return devisService; }
  public String getFiltreNumero() { return filtreNumero; }
  public String getFiltreClient() { return filtreClient; }
  public String getFiltreStatut() { return filtreStatut; }
  public Long getDevisId() { return devisId; }

  // Setters
  public void setDevisService(final DevisService devisService) { this.devisService = devisService; }
  public void setFiltreNumero(final String filtreNumero) { this.filtreNumero = filtreNumero; }
  public void setFiltreClient(final String filtreClient) { this.filtreClient = filtreClient; }
  /**
   * loadDevisById does nothing while devisId is null. A non-null value must match the hashed ids
   * of loaded rows.
   */
  public void setDevisId(final Long devisId) { this.devisId = devisId; }
}
