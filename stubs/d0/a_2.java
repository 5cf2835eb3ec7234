// Stand-in for Google ID's sign-in option (the code calls its minified names); its builder a_3 carries the server client id.
package d0;

import androidx.credentials.CredentialOption;

public class a_2 extends CredentialOption {
    private final String serverClientId;

    private a_2(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static class a_3 {
        private String serverClientId;

        /** Filter by authorized accounts: every device account is offered here. */
        public a_3 c(boolean filterByAuthorizedAccounts) {
            return this;
        }

        public a_3 d(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** Auto-select: the first device account is taken here. */
        public a_3 b(boolean autoSelectEnabled) {
            return this;
        }

        public a_2 a() {
            return new a_2(serverClientId);
        }
    }
}
