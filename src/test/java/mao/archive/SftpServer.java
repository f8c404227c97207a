package mao.archive;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.sshd.common.file.nativefs.NativeFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An SFTP server of this machine's files on 127.0.0.1, on a port chosen when it starts, for "user"
 * with the password "secret"; it also runs commands through a shell.
 */
public final class SftpServer {

    private SftpServer() {
    }

    /** Starts it with its host key kept in the file. */
    public static SshServer start(File hostKey) throws IOException {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(hostKey.toPath()));
        sshd.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setCommandFactory(new ProcessShellCommandFactory());
        sshd.setFileSystemFactory(NativeFileSystemFactory.INSTANCE);
        sshd.start();
        return sshd;
    }
}
