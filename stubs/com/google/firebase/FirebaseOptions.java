// Stand-in for Firebase core (com.google.firebase.FirebaseOptions): only the members this project calls.
package com.google.firebase;

/** The app's Firebase settings; without a google-services configuration there is no project id. */
public final class FirebaseOptions {
    private final String projectId;

    FirebaseOptions(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }
}
