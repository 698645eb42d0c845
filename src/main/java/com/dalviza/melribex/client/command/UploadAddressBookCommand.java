/*
 * Uploads the user's phone number, country code and contact list to the platform as one JSON
 * document. executeCommand builds the body from Jackson nodes and posts it as application/json.
 * After checkSuccessful accepts the response, it fires callback 100 with no arguments; the
 * response body is never read. All inputs come from the constructor and are used only when the
 * command runs.
 */
package com.dalviza.melribex.client.command;

import com.dalviza.melribex.activity.followFriends.Contact;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpException;
import com.dalviza.melribex.http.ReflectionCallbacks;
import com.dalviza.melribex.http.Request;
import com.dalviza.melribex.http.Response;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

public class UploadAddressBookCommand extends AbstractPlatformHttpCommand<UploadAddressBookCommand, UploadAddressBookCommand.Callbacks> {

    String phoneNumber;

    String countryCode;

    List<Contact> contacts;

    public UploadAddressBookCommand(String phoneNumber, String countryCode, List<Contact> contacts) {
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.contacts = contacts;
    }

    @Override
    protected final void executeCommand(HttpClient httpClient) throws HttpException, IOException {
        // Resulting shape for one contact with one handle:
        // {"phoneNumber":…,"countryCode":…,"addressBook":{"contacts":[{"birthday":…,"handles":[{"address":…,"contactMethod":…}]}]}}.
        ObjectNode body = Json.getMapper().createObjectNode();
        body.put("phoneNumber", phoneNumber);
        body.put("countryCode", countryCode);

        ArrayNode contactsNode = Json.getMapper().createArrayNode();
        // Each contact becomes one entry, with each of its handles nested in that entry's own
        // array; an empty contacts list still produces "contacts": [] inside addressBook.
        for (Contact contact : contacts) {
            ObjectNode contactNode = Json.getMapper().createObjectNode();
            contactNode.put("birthday", contact.birthday);

            ArrayNode handlesNode = Json.getMapper().createArrayNode();
            for (Contact.Handle handle : contact.handles) {
                ObjectNode handleNode = Json.getMapper().createObjectNode();
                handleNode.put("address", handle.address);
                handleNode.put("contactMethod", handle.contactMethod);
                handlesNode.add(handleNode);
            }
            contactNode.put("handles", handlesNode);

            contactsNode.add(contactNode);
        }

        ObjectNode addressBookNode = Json.getMapper().createObjectNode();
        addressBookNode.put("contacts", contactsNode);

        body.put("addressBook", addressBookNode);
        Json.toJson(body);

        Request request = post(resolveUrl("/v2/users/self/contacts/address-book"))
                .setBody(Json.toJson(body));
        // Marks the posted body as JSON so the server parses the serialized tree rather than
        // treating it as plain text.
        request.contentType = "application/json";
        Response response = send(request);

        checkSuccessful(response);
        dispatchCallback(100);
    }

    public static class Callbacks extends AbstractPlatformHttpCommand.PlatformCallbacks {

        @ReflectionCallbacks.Callback(code = 100)
        public void onAddressBookUploaded() {
        }

    }

}
