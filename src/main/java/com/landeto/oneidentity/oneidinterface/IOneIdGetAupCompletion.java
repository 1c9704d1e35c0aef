package com.landeto.oneidentity.oneidinterface;

public interface IOneIdGetAupCompletion {
}
