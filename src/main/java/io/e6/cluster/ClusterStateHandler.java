/*
 * Talks to a cluster-management gRPC service to read, suspend and resume a cluster, through one
 * process-wide instance built by getInstance. Every public operation first calls reopen, which
 * lazily builds a Netty channel (TLS or plaintext) and a blocking stub. The header-free stub is
 * kept in m_base_Cluster_client, while every call goes through m_Cluster_client. resume swaps in a
 * stub carrying a cluster-uuid header and sends the resume request under a lock. It then polls
 * status every few seconds until the cluster is active, failed or out of time, and puts back the
 * header-free stub before returning. Status strings from the server are mapped onto ClusterState,
 * and anything unrecognized becomes UNKNOWN.
 */
package io.e6.cluster;

import io.e6.jdbc.common.Utility;
import io.grpc.InsecureChannelCredentials;
import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.NettyChannelBuilder;
import io.grpc.stub.MetadataUtils;
import io.netty.channel.ChannelOption;
import io.netty.handler.ssl.SslContext;

import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class ClusterStateHandler {

    private final static Logger logger = Utility.getLogger();
    private static ClusterStateHandler m_clusterStateHandler = null;
    /**
     * Bounds both the wait for the operation lock and the total polling time in resume; it is
     * package-visible and not final, so it can be changed at runtime.
     */
    static int clusterOperationTimeoutInSec = 180;

    /**
     * Largest inbound message the channel accepts, 300 MiB; the stub built in reopen asks for a
     * separate 1 GiB limit.
     */
    private static final int s_maxInBoundSize = 314572800;

    /**
     * Largest inbound header block the channel accepts: 80 KiB, i.e. 81920 bytes.
     */
    private static final int s_maxHeaderSize = 80*1024;

    /**
     * Shared empty header set used by resetClient, so the restored stub sends no cluster-uuid
     * header.
     */
    private static final Metadata  emptyHeader = new Metadata();

    enum ClusterState {ACTIVE, SUSPENDED, RESUMING, FAILED, UNKNOWN}

    private final AtomicBoolean m_bIsTimedOut = new AtomicBoolean(false);

    private ManagedChannel m_managedChannel;

    private final int m_nConnectionTimeOutInMillis;

    private final long m_idleTimeout;

    private final long m_keepAlive;

    private final boolean m_ssl;

    private final String m_host;

    private final int m_port;

    /**
     * Makes concurrent resume calls take turns sending the resume request; status polling runs
     * outside it.
     */
    private final Lock clusterOperationLock = new ReentrantLock();

    /**
     * Stub that every RPC goes through; resume replaces it with a header-carrying copy, and
     * resetClient puts back a header-free one.
     */
    private ClusterServiceGrpc.ClusterServiceBlockingStub m_Cluster_client;

    /** The stub of the current channel, with no headers attached. */
    private ClusterServiceGrpc.ClusterServiceBlockingStub m_base_Cluster_client;

    /**
     * Pause between status polls in resume; with the 180 s timeout this gives 180 / 5 = 36 polls.
     */
    private int m_sleepIntervalInSec = 5; //5 sec


    ClusterStateHandler(String host, int port, boolean ssl, long nConnectionTimeOutInMillis, long keepAlive,
                        long idleTimeout){

        m_host = host;
        m_port = port;
        m_ssl = ssl;
        // Narrowed to int because the Netty CONNECT_TIMEOUT_MILLIS option takes an Integer.
        m_nConnectionTimeOutInMillis = (int)nConnectionTimeOutInMillis;
        m_keepAlive = keepAlive;
        m_idleTimeout = idleTimeout;

    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance whatever
     * host, port or timeouts they pass. synchronized keeps two first callers from each building an
     * instance.
     */
    public static synchronized ClusterStateHandler getInstance(String host, int port, boolean ssl, long nConnectionTimeOutInMillis,
                                                  long keepAlive, long idleTimeout){
        if(m_clusterStateHandler == null){
            m_clusterStateHandler = new ClusterStateHandler(host, port, ssl, nConnectionTimeOutInMillis, keepAlive,
                    idleTimeout);
        }

        return m_clusterStateHandler;
    }

    public String status(String user, String password) throws SQLException {
        reopen();
        // Returns the ClusterState name, such as ACTIVE or UNKNOWN, not the raw server string.
        return getClusterStatus(user, password).name();
    }

    public boolean resume(String user, String password, String clusterUUID) throws SQLException {
        reopen();

        Metadata headers = new Metadata();

        // A blank UUID leaves the header set empty, so requests go out with no cluster-uuid
        // header.
        if(!StringUtils.isBlank(clusterUUID)){
            headers.put(Metadata.Key.of("cluster-uuid", Metadata.ASCII_STRING_MARSHALLER), clusterUUID);
        }
        m_Cluster_client = m_base_Cluster_client.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(headers));
        ClusterState clusterState = getClusterStatus(user, password);
        // Already active, so no resume is sent, but the header-free stub must still be restored
        // before returning.
        if(clusterState == ClusterState.ACTIVE){
            resetClient();
            return true;
        }
        if(clusterState == ClusterState.SUSPENDED){
            /*
              In case status is suspended, go for resume cluster operation and wait for it to complete with default timeout of
            180sec.
            If clusterState is other than activate and suspended, it is surely in resuming state, so we need not call
            cluster operations resume anyway so go ahead and check state in cluster operations
            */
            //Get lock with timeout
            boolean lockAcquired;
            try{
                // Waits up to the operation timeout for the lock; if the lock is not obtained in
                // time, the resume request is skipped and control falls through to polling.
                lockAcquired = clusterOperationLock.tryLock(clusterOperationTimeoutInSec,TimeUnit.SECONDS);
            } catch (InterruptedException e){
                logger.info("Could not obtain lock to perform cluster operation in {} sec. Timing out",
                        clusterOperationTimeoutInSec);
                // Restores the interrupt flag so callers can still see the interruption.
                Thread.currentThread().interrupt();
                resetClient();
                return false;
            }
            if(lockAcquired){
                try{

                    ResumeRequest resumeRequest =
                            ResumeRequest.newBuilder().setUser(user).setPassword(password).build();
                    m_Cluster_client.resume(resumeRequest);
                }finally {
                    // Released in finally so a failing resume RPC does not leave the lock held for
                    // later callers.
                    clusterOperationLock.unlock();
                }
            }
        }
        //Now cluster is surely in resuming state, so now keep checking for it to become active
        //Time out after clusterOperationTimeout for cluster to become active
        int attempts = clusterOperationTimeoutInSec / m_sleepIntervalInSec ;
        // With the defaults there are 36 attempts, each followed by a 5 s sleep, so the loop lasts
        // about 180 s. If the timeout were below the sleep interval, attempts would be 0, but the
        // do-while still polls once.
        do{
            try{
                // A failing status call is caught below and uses up one attempt, so a transient
                // error does not end the wait.
                clusterState = getClusterStatus(user, password);
                if(clusterState == ClusterState.FAILED){
                    //bail out
                    logger.warn("Failed to resume cluster");
                    resetClient();
                    return false;
                }
                if(clusterState == ClusterState.ACTIVE){
                    logger.info("Cluster resumed.");
                    resetClient();
                    return true;
                }
            }
            catch (Throwable e){

            }
            --attempts;
            try{
                Thread.sleep(m_sleepIntervalInSec*1000L);
            }
            catch (InterruptedException e){
                Thread.currentThread().interrupt();
                resetClient();
                return false;
            }
        }while(attempts > 0);


        // Reached only after every attempt is used; a timeout while still resuming is logged, and
        // every other final state also returns false.
        if(clusterState == ClusterState.RESUMING){
            logger.info("Cluster resuming taken more than {} sec. Timing out.",
                    clusterOperationTimeoutInSec);
            resetClient();
            return false;
        }

        resetClient();
        return false;
    }

    private ClusterState getClusterStatus(String user, String password){
        ClusterStatusRequest clusterStatusRequest = ClusterStatusRequest.newBuilder()
                                                            .setUser(user)
                                                            .setPassword(password)
                                                            .build();

        // Runs on m_Cluster_client, so the request carries any header that resume attached.
        ClusterStatusResponse status = m_Cluster_client.status(clusterStatusRequest);
        return getClusterState(status.getStatus());
    }

    private void resetClient(){
        // Called before each return in resume once the header is attached, so later status or
        // suspend calls do not send the cluster-uuid header.
        m_Cluster_client = m_base_Cluster_client.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(emptyHeader));
    }

    private ClusterState getClusterState(String status){
        try{
            // isEmpty covers both null and ""; a non-empty value is upper-cased first, so
            // "resuming" maps to RESUMING.
            if(!StringUtils.isEmpty(status)){
                return ClusterState.valueOf(status.toUpperCase());
            }else{
                logger.info("Null state returned from Cluster Operations handler. Returning UNKNOWN");
                return ClusterState.UNKNOWN;
            }
       }catch(IllegalArgumentException ex){
            logger.info("Unknown state {} returned from Cluster Operations handler", status);
            return ClusterState.UNKNOWN;
       }
    }

    public String suspend(String user, String password) throws SQLException {
        reopen();

        SuspendRequest suspendRequest = SuspendRequest.newBuilder().setUser(user).setPassword(password).build();

        SuspendResponse status = m_Cluster_client.suspend(suspendRequest);

        // The server's status string is mapped through getClusterState; unlike resume, no polling
        // follows.
        return getClusterState(status.getStatus()).name();
    }

    /**
     * synchronized so concurrent callers build at most one channel; a channel that is shut down or
     * terminated is replaced, and otherwise the existing one is reused.
     */
    public synchronized void reopen() throws SQLException {
        if (m_bIsTimedOut.get()) {
            throw new SQLTimeoutException("Connection timed out");
        }

        if (m_managedChannel == null || m_managedChannel.isShutdown() || m_managedChannel.isTerminated()) {
            try {
                m_managedChannel = getConnectionChannel();
                int one_GB = 1073741824;
                // Both fields point at the same new stub, which discards any header-carrying stub
                // from before the rebuild.
                m_Cluster_client = m_base_Cluster_client =
                        ClusterServiceGrpc.newBlockingStub(m_managedChannel).withMaxInboundMessageSize(one_GB);
            } catch (Exception e) {
                // Channel build failures, such as an SSLException from the TLS context, surface as
                // SQLException with only the message kept.
                throw new SQLException(e.getMessage());
            }
        }
    }

    ManagedChannel getConnectionChannel() throws SSLException {
        if(m_ssl){
            // Uses the default client TLS context from grpc-netty, with no custom trust store or
            // client certificate configured.
            SslContext sslContext = GrpcSslContexts.forClient().build();
            return NettyChannelBuilder.forAddress(m_host, m_port)
                    .withOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, m_nConnectionTimeOutInMillis)
                    .sslContext(sslContext)
                    .idleTimeout(m_idleTimeout, TimeUnit.SECONDS)
                    .keepAliveTime(m_keepAlive, TimeUnit.SECONDS)
                    .maxInboundMessageSize(s_maxInBoundSize)
                    .maxInboundMetadataSize(s_maxHeaderSize)
                    .build();
        }
        else
        {
            // Plaintext channel with the same timeout, keepalive and size settings as the TLS
            // branch; idle and keepalive values are read as seconds.
            return NettyChannelBuilder.forAddress(m_host, m_port, InsecureChannelCredentials.create())
                    .withOption(ChannelOption.CONNECT_TIMEOUT_MILLIS, m_nConnectionTimeOutInMillis)
                    .idleTimeout(m_idleTimeout, TimeUnit.SECONDS)
                    .keepAliveTime(m_keepAlive, TimeUnit.SECONDS)
                    .maxInboundMessageSize(s_maxInBoundSize)
                    .maxInboundMetadataSize(s_maxHeaderSize)
                    .build();
        }

    }

}
