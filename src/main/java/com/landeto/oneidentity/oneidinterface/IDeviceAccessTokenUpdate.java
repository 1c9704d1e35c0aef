package com.landeto.oneidentity.oneidinterface;

public interface IDeviceAccessTokenUpdate {
  }
