/*
 * Plays a browser's part in a JSF round trip. The page is fetched, and its view state and its
 * form's action are cut out with regular expressions. The form is then posted with the cookies of
 * that first fetch, and one redirect is followed by hand. Only the first view state found and the
 * form with id form are used.
 */
package dev.lions.btpxpress;

import static io.restassured.RestAssured.given;

import io.restassured.response.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a page and submits its form "form" with one button, or with two in turn, as a browser does
 * (view state, session cookie, redirect after the action), and gives back the page's text without
 * its markup.
 */
final class Pages {

    private static final Pattern VIEW_STATE = Pattern.compile("name=\"jakarta.faces.ViewState\"[^>]*value=\"([^\"]*)\"");
    private static final Pattern ACTION = Pattern.compile("<form id=\"form\"[^>]*action=\"([^\"]*)\"");

    private Pages() {
    }

    static String get(String path) {
        return text(given().get(path).then().statusCode(200).extract().asString());
    }

    /**
     * fieldValues alternate between field name and value; an odd count fails with an index error.
     */
    static String submit(String path, String button, String... fieldValues) {
        Response page = given().get(path);
        return text(post(page.cookies(), page.asString(), button, fieldValues));
    }

    /** Submits the page with firstButton, then the page that it answers with secondButton. */
    static String submitTwice(String path, String firstButton, String secondButton, String... fieldValues) {
        Response page = given().get(path);
        // Both posts send the cookies of the first GET; the second post uses the view state and
        // action of the first post's answer, and fieldValues go only with it.
        return text(post(page.cookies(), post(page.cookies(), page.asString(), firstButton), secondButton, fieldValues));
    }

    private static String post(Map<String, String> cookies, String html, String button, String... fieldValues) {
        Map<String, String> form = new HashMap<>();
        form.put("form", "form");
        form.put("form_SUBMIT", "1");
        form.put("jakarta.faces.ViewState", find(VIEW_STATE, html));
        // The clicked button is posted by its id with an empty value, since JSF finds the command
        // by its id among the request parameters; pairs put in later can overwrite any key.
        form.put(button, "");
        for (int i = 0; i < fieldValues.length; i += 2) {
            form.put(fieldValues[i], fieldValues[i + 1]);
        }
        Response answer = given().cookies(cookies).formParams(form).redirects().follow(false)
                .post(find(ACTION, html).replace("&amp;", "&").replaceAll(";jsessionid=[^?]*", ""));
        // Only one redirect is followed; a second 302 fails the 200 check below.
        if (answer.statusCode() == 302) {
            answer = given().cookies(cookies).get(answer.header("Location"));
        }
        return answer.then().statusCode(200).extract().asString();
    }

    private static String find(Pattern pattern, String html) {
        Matcher matcher = pattern.matcher(html);
        if (!matcher.find()) {
            throw new AssertionError("not found: " + pattern + " in " + html);
        }
        return matcher.group(1);
    }

    private static String text(String html) {
        // Scripts are removed first so their code stays out of the text, and tags become spaces so
        // that <td>A</td><td>B</td> gives A B; only &nbsp; and &#39; are decoded.
        return html.replaceAll("(?s)<script.*?</script>", " ").replaceAll("<[^>]+>", " ")
                .replace("&nbsp;", " ").replace("&#39;", "'").replaceAll("\\s+", " ");
    }
}
