// The README's example for the cloud-sign client: starts the server stand-in on the given port, points the
// client's "address" setting at it and runs each JalneVelService call, printing what each listener got.
// Run: CloudSignDemo PORT (with -Djava.library.path at the crypto device stand-in).
package stub.cloudsign;

import app.common.ConfigStore;
import app.jalnevel.JalneVelService;

import com.byzk.cloudsignsdk.retrofit.OnLoadingListener;
import com.byzk.cloudsignsdk.vo.ResultVO;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class CloudSignDemo {
    public static void main(String[] args) throws Exception {
        CloudSignServer server = new CloudSignServer(Integer.parseInt(args[0]), Map.of("alice", "secret"));
        ConfigStore.put("address", server.address());
        ConfigStore.put("appId", "demo");
        // no token yet: the first call gets 20018, fetches one and repeats itself
        ConfigStore.put("token", "");
        JalneVelService service = new JalneVelService();
        String phone = "13800000000";
        run("login", l -> service.login("alice", "3", phone, "", "secret", l));
        run("getToken", l -> service.getToken("3", phone, "", "secret", l));
        run("changePwd", l -> service.changePwd("alice", "3", phone, "", "secret", "secret2", l));
        run("applyCert", l -> service.applyCert("alice", "3", phone, "", "123456", "secret2", l));
        run("getCertInfo", l -> service.getCertInfo("alice", "3", phone, "", "123456", l));
        run("downloadCert", l -> service.downloadCert("alice", "3", phone, "", "secret2", l));
        run("applyCertExtended", l -> service.applyCertExtended("alice", "3", phone, "", "device1", "secret2", "123456", l));
        run("managerCert", l -> service.managerCert("alice", "CO300", "3", phone, "", "123456", l));
        run("getServerHello", l -> service.getServerHello("key1", "clientHello1", "3", phone, "", "secret2", l));
        run("getServerAuth", l -> service.getServerAuth("key1", "authCode1", "uuid1", "3", phone, "", "secret2", l));
        run("sendAutograph", l -> service.sendAutograph("key1", "alice", "signature1", "3", phone, "", "123456", l));
        server.stop();
        System.exit(0);
    }

    private static void run(String name, Consumer<OnLoadingListener> call) throws Exception {
        CompletableFuture<String> got = new CompletableFuture<>();
        call.accept(new OnLoadingListener() {
            @Override
            public void onComplete(ResultVO resultVO) {
                got.complete("onComplete " + resultVO);
            }

            @Override
            public void onFailure(String errCode) {
                got.complete("onFailure " + errCode);
            }
        });
        System.out.println(name + ": " + got.get(30, TimeUnit.SECONDS));
    }
}
