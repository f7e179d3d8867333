// Stand-in for the maker's trust-certificate type (com.nip.p.TrustMeta): only what the project needs to build and hand it on.
package com.nip.p;

/**
 * Where the client certificate for the maker's servers lives (path type, file path, password), as the
 * project's account config gives it. The stand-in SDKs reach no server and never read it.
 */
public class TrustMeta {
    private String pathType;
    private String filePath;
    private String password;

    public TrustMeta() {}

    public TrustMeta(String pathType, String filePath, String password) {
        this.pathType = pathType;
        this.filePath = filePath;
        this.password = password;
    }

    public String getPathType() {
        return pathType;
    }

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
