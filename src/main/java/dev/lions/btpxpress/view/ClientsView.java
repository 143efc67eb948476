/*
 * Backs a list page of clients. loadItems pulls raw maps from ClientService and turns each one
 * into a Client row. It then passes the rows, with the predicates built from the three filter
 * fields, to the inherited applyFilters. Every method here shares the inherited items list,
 * selectedItem and loading flag. The create, update and save actions change only that in-memory
 * list and make no service call. loadClientById and viewDetails look rows up by the id that
 * loadItems derived, so any id they receive must be in that same derived form.
 */
package dev.lions.btpxpress.view;

import dev.lions.btpxpress.service.ClientService;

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
 * Exposed to EL as "clientsView". ViewScoped keeps one instance, and so one items list, while the
 * user stays on the same view.
 */
@Named("clientsView")
@ViewScoped
public class ClientsView extends BaseListView<ClientsView.Client, Long> implements Serializable {

  private static final Logger LOG = LoggerFactory.getLogger(ClientsView.class);

  /**
   * Supplies the raw client maps that loadItems converts. It also has a public getter and setter
   * at the end of the class.
   */
  @Inject ClientService clientService;

  // Filtres de recherche
  private String filtreNom;
  /**
   * Like filtreNom, a null or blank value turns this filter off. A non-blank value is matched as a
   * case-insensitive substring.
   */
  private String filtreEmail;
  private String filtreVille;

  // Formulaire
  private Long clientId;

  /**
   * Runs once after injection, so the list is filled before the page first renders. items itself
   * is created inside loadItems.
   */
  @Override
  @PostConstruct
  public void init() {
    // items sera initialisé dans loadItems()
    loadItems();
  }

  /**
   * Rebuilds items from scratch on each call, so earlier in-memory additions are replaced by what
   * the service returns.
   */
  @Override
  public void loadItems() {
    // loading is set before the try and cleared in finally, so it drops back to false even when
    // conversion throws.
    loading = true;
    try {
      // Réinitialiser la liste
      items = new ArrayList<>();

      // Récupérer les clients via le service API
      List<Map<String, Object>> clientsData = clientService.getAllClients();

      // Convertir les données Map en objets Client
      for (Map<String, Object> data : clientsData) {
        Client c = new Client();
        // The API id is not kept as a number; it becomes the hashCode of its text. For example, an
        // id of 42 gives "42".hashCode() = 52*31+50 = 1662. Ids passed to viewDetails or
        // loadClientById must be in this hashed form.
        c.setId(data.get("id") != null ? Long.valueOf(data.get("id").toString().hashCode()) : null);
        
        // Gérer raisonSociale/entreprise
        String entreprise = (String) data.get("entreprise");
        // A null or blank entreprise becomes "Particulier", so raisonSociale is never null on
        // loaded rows.
        c.setRaisonSociale(entreprise != null && !entreprise.trim().isEmpty() ? entreprise : "Particulier");
        
        // Construire nomContact depuis prenom + nom
        String prenom = (String) data.get("prenom");
        String nom = (String) data.get("nom");
        // Missing parts are dropped. prenom "P" with a null nom gives "P " (trailing space kept),
        // and two nulls give "". The result is never null.
        c.setNomContact((prenom != null ? prenom + " " : "") + (nom != null ? nom : ""));
        
        // These casts assume string values. A value of another type throws ClassCastException, and
        // the catch below then leaves the whole list empty.
        c.setEmail((String) data.get("email"));
        c.setTelephone((String) data.get("telephone"));
        c.setAdresse((String) data.get("adresse"));
        c.setVille((String) data.get("ville"));
        c.setCodePostal((String) data.get("codePostal"));
        
        // Compter les chantiers depuis la liste si disponible
        Object chantiersObj = data.get("chantiers");
        // Only a List value is counted. A missing value or a value of any other type gives zero.
        if (chantiersObj instanceof List) {
          c.setNombreChantiers(((List<?>) chantiersObj).size());
        } else {
          c.setNombreChantiers(0);
        }
        
        // Chiffre d'affaires : 0 par défaut
        c.setChiffreAffairesTotal(0.0);
        
        // Dates
        if (data.get("dateCreation") != null) {
          // Expects ISO-8601 local date-time text. Text with a zone offset, or a bare date, throws
          // DateTimeParseException, and the catch then empties the list.
          c.setDateCreation(LocalDateTime.parse(data.get("dateCreation").toString()));
        }
        if (data.get("dateModification") != null) {
          c.setDateModification(LocalDateTime.parse(data.get("dateModification").toString()));
        }
        
        items.add(c);
      }

      LOG.info("Clients chargés depuis l'API : {} élément(s)", items.size());

      // Appliquer les filtres
      // Filtering runs after the log line, so the logged count is the number loaded before any
      // filter.
      applyFilters(items, buildFilters());

    } catch (Exception e) {
      // A failure in the service call or in converting any single entry leaves an empty list
      // rather than a partial one.
      LOG.error("Erreur chargement clients depuis l'API", e);
      items = new ArrayList<>();
      filteredItems = new ArrayList<>();
      addErrorMessage("Erreur lors du chargement des données");
    } finally {
      loading = false;
    }
  }

  /** Construit les prédicats de filtrage */
  private List<Predicate<Client>> buildFilters() {
    // Each non-blank filter adds one predicate, and with none set the list stays empty. The blank
    // check trims, but matching uses the untrimmed text, so " a" matches only values that contain
    // a space followed by "a".
    List<Predicate<Client>> predicates = new ArrayList<>();

    if (filtreNom != null && !filtreNom.trim().isEmpty()) {
      // The name filter accepts a row if either raisonSociale or nomContact contains it, ignoring
      // case. For example, "dup" matches "Dupont SA".
      predicates.add(
          c ->
              c.getRaisonSociale() != null && c.getRaisonSociale().toLowerCase().contains(filtreNom.toLowerCase())
                  || c.getNomContact() != null && c.getNomContact().toLowerCase().contains(filtreNom.toLowerCase()));
    }

    if (filtreEmail != null && !filtreEmail.trim().isEmpty()) {
      predicates.add(c -> c.getEmail() != null && c.getEmail().toLowerCase().contains(filtreEmail.toLowerCase()));
    }

    if (filtreVille != null && !filtreVille.trim().isEmpty()) {
      predicates.add(c -> c.getVille() != null && c.getVille().toLowerCase().contains(filtreVille.toLowerCase()));
    }

    return predicates;
  }

  @Override
  protected void resetFilterFields() {
    // Null is the off state that buildFilters checks for.
    filtreNom = null;
    filtreEmail = null;
    filtreVille = null;
  }

  @Override
  protected String getDetailsPath() {
    // viewDetails appends "details?id=..." to this prefix.
    return "/clients/";
  }

  @Override
  protected String getCreatePath() {
    return "/clients/nouveau";
  }

  @Override
  protected void performDelete() {
    LOG.info("Suppression client : {}", selectedItem.getId());
  }

  @Override
  protected Client createNewEntity() {
    Client client = new Client();
    // performCreate stamps both dates again at save time, so these values only seed the form.
    client.setDateCreation(LocalDateTime.now());
    client.setDateModification(LocalDateTime.now());
    client.setNombreChantiers(0);
    client.setChiffreAffairesTotal(0.0);
    return client;
  }

  @Override
  protected void performCreate() {
    // An id set beforehand is kept. Otherwise the current epoch milliseconds become the id, a
    // different form from the hashed ids of loaded rows.
    if (selectedItem.getId() == null) {
      selectedItem.setId(System.currentTimeMillis());
    }
    selectedItem.setDateCreation(LocalDateTime.now());
    selectedItem.setDateModification(LocalDateTime.now());
    // The row is added only to the in-memory list. The next loadItems rebuilds items from the
    // service.
    items.add(selectedItem);
    LOG.info("Created: {}", selectedItem);
  }

  @Override
  protected void performUpdate() {
    // Field edits are already on selectedItem through its setters, so only the modification time
    // is stamped here.
    selectedItem.setDateModification(LocalDateTime.now());
    LOG.info("Updated: {}", selectedItem);
  }

  @Override
  protected Long getEntityId(Client entity) {
    return entity.getId();
  }

  // Méthodes de navigation et actions supplémentaires
  @Override
  public String createNew() {
    // Uses a bare Client rather than createNewEntity, so dates stay null and the counters stay
    // zero until saveNew fills them.
    selectedItem = new Client();
    return getCreatePath() + "?faces-redirect=true";
  }

  public String saveNew() {
    if (selectedItem == null) {
      selectedItem = new Client();
    }
    // Unlike performCreate, this replaces any id already set with the current epoch milliseconds.
    selectedItem.setId(System.currentTimeMillis());
    selectedItem.setDateCreation(LocalDateTime.now());
    selectedItem.setDateModification(LocalDateTime.now());
    selectedItem.setNombreChantiers(0);
    selectedItem.setChiffreAffairesTotal(0.0);
    items.add(selectedItem);
    LOG.info("Nouveau client créé : {}", selectedItem.getRaisonSociale());
    return "/clients?faces-redirect=true";
  }

  @Override
  public String viewDetails(Long id) {
    // Linear search of the loaded rows by the hashed id, for example 1662 rather than 42. With no
    // match it returns to the list page below.
    selectedItem = items.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    if (selectedItem != null) {
      return getDetailsPath() + "details?id=" + id + "&faces-redirect=true";
    }
    return "/clients?faces-redirect=true";
  }

  public void loadClientById() {
    if (clientId != null) {
      // Reloads first so the lookup runs against freshly fetched rows.
      loadItems();
      selectedItem = items.stream().filter(c -> c.getId().equals(clientId)).findFirst().orElse(null);
      if (selectedItem == null) {
        LOG.warn("Client avec ID {} non trouvé", clientId);
      }
    }
  }

  // Classes DTO
  public static class Client {
    /**
     * Row model for the list. Loaded rows carry a hashed id, while rows added on this page carry
     * epoch milliseconds.
     */
    private Long id;
    private String raisonSociale;
    private String nomContact;
    private String email;
    private String telephone;
    private String adresse;
    private String ville;
    private String codePostal;
    private String pays;
    /**
     * When loaded, this is the size of the API's chantiers list.
     */
    private int nombreChantiers;
    /**
     * loadItems, createNewEntity and saveNew all set this to 0.0.
     */
    private double chiffreAffairesTotal;
    private LocalDateTime dateCreation;
    private LocalDateTime dateModification;

    // Getters
    public Long getId() { return id; }
    public String getRaisonSociale() { return raisonSociale; }
    public String getNomContact() { return nomContact; }
    public String getEmail() { return email; }
    public String getTelephone() { return telephone; }
    public String getAdresse() { return adresse; }
    public String getVille() { return ville; }
    public String getCodePostal() { return codePostal; }
    public String getPays() { return pays; }
    public int getNombreChantiers() { return nombreChantiers; }
    public double getChiffreAffairesTotal() { return chiffreAffairesTotal; }
    public LocalDateTime getDateCreation() { return dateCreation; }
    public LocalDateTime getDateModification() { return dateModification; }

    // Setters
    public void setId(final Long id) { this.id = id; }
    public void setRaisonSociale(final String raisonSociale) { this.raisonSociale = raisonSociale; }
    public void setNomContact(final String nomContact) { this.nomContact = nomContact; }
    public void setEmail(final String email) { this.email = email; }
    public void setTelephone(final String telephone) { this.telephone = telephone; }
    public void setAdresse(final String adresse) { this.adresse = adresse; }
    public void setVille(final String ville) { this.ville = ville; }
    public void setCodePostal(final String codePostal) { this.codePostal = codePostal; }
    public void setPays(final String pays) { this.pays = pays; }
    public void setNombreChantiers(final int nombreChantiers) { this.nombreChantiers = nombreChantiers; }
    public void setChiffreAffairesTotal(final double chiffreAffairesTotal) { this.chiffreAffairesTotal = chiffreAffairesTotal; }
    public void setDateCreation(final LocalDateTime dateCreation) { this.dateCreation = dateCreation; }
    public void setDateModification(final LocalDateTime dateModification) { this.dateModification = dateModification; }
  }

  // Getters pour les champs exposés
  public ClientService getClientService() { return clientService; }
  public String getFiltreNom() { return filtreNom; }
  public String getFiltreEmail() { return filtreEmail; }
  public String getFiltreVille() { return filtreVille; }
  public Long getClientId() { return clientId; }

  // Setters
  public void setClientService(final ClientService clientService) { this.clientService = clientService; }
  public void setFiltreNom(final String filtreNom) { this.filtreNom = filtreNom; }
  public void setFiltreEmail(final String filtreEmail) { this.filtreEmail = filtreEmail; }
  public void setFiltreVille(final String filtreVille) { this.filtreVille = filtreVille; }
  /**
   * loadClientById does nothing while clientId is null. A non-null value must be in the hashed
   * form of loaded ids.
   */
  public void setClientId(final Long clientId) { this.clientId = clientId; }
}
