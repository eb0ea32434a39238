package com.lantelor.supervpnpayment.data;

import com.lantelor.supervpnpayment.logic.TcpConnection;
import com.lantelor.supervpnpayment.logic.singbox.SingBoxVpnThread;

import unnamed.GatewayVo;

/**
 * One connection attempt to one gateway, built by CharonVpnService from a GatewayVo. The
 * transport started for it (TCP or sing-box) registers itself here so that the service can stop
 * it later. The gateway type picks the transport: 0 and 1 are charon over UDP, 2 and 3 are TCP,
 * every other type is sing-box.
 */
public class VpnProfile {
    private GatewayVo gatewayVo;
    private String name;
    private String gateway;
    private String username;
    private String password;
    private String certificateAlias;
    private int port;
    private Integer gwType;
    private VpnType vpnType = VpnType.IKEV2_EAP;
    private SingBoxVpnThread singBoxConnection;
    private TcpConnection tcpConnection;
    private int reconnectCount = 0;

    public GatewayVo getGatewayVo() {
        return gatewayVo;
    }

    public void setGatewayVo(GatewayVo gatewayVo) {
        this.gatewayVo = gatewayVo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCertificateAlias() {
        return certificateAlias;
    }

    public void setCertificateAlias(String certificateAlias) {
        this.certificateAlias = certificateAlias;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Integer getGwType() {
        return gwType;
    }

    public void setGwType(Integer gwType) {
        this.gwType = gwType;
    }

    public VpnType getVpnType() {
        return vpnType;
    }

    /**
     * Types 0 to 3 are charon and TCP gateways; every other type runs through sing-box.
     */
    public boolean isSingBox() {
        return gwType != null && (gwType < 0 || gwType > 3);
    }

    public SingBoxVpnThread getSingBoxConnection() {
        return singBoxConnection;
    }

    public void setSingBoxConnection(SingBoxVpnThread singBoxConnection) {
        this.singBoxConnection = singBoxConnection;
    }

    public TcpConnection getTcpConnection() {
        return tcpConnection;
    }

    public void setTcpConnection(TcpConnection tcpConnection) {
        this.tcpConnection = tcpConnection;
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    public void addReconnectCount() {
        this.reconnectCount++;
    }
}
