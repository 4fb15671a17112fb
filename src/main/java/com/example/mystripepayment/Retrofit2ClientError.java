/*
 * Holds a single Retrofit API service for the error server. It is built on an OkHttp client with
 * 60-second connect, read and write timeouts, and on a Jackson converter that ignores unknown JSON
 * properties. getInstance creates the holder on its first call and returns that same object
 * afterwards. getApiService hands out the interface proxy that the constructor made.
 */
package com.example.mystripepayment;


import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class Retrofit2ClientError {

    private OkHttpClient httpClient ;
    private Retrofit retrofit ;
    private MyApiEndpointInterface apiService;
    private static Retrofit2ClientError instance;


    public static Retrofit2ClientError getInstance() {
        if (instance == null)
            instance = new Retrofit2ClientError();
        return instance;
    }

    public Retrofit2ClientError() {

        // The connection pool keeps zero idle connections with a one-nanosecond keep-alive, so
        // connections are not reused between calls. Failed connects are retried, and plain and TLS
        // redirects are followed.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .followSslRedirects(true)
                .connectionPool(new ConnectionPool(0,1, TimeUnit.NANOSECONDS))
                .build();
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(MyStripePayment.errorServerURL)
                .addConverterFactory(JacksonConverterFactory.create(mapper));

        retrofitBuilder.client(httpClient);

        retrofit = retrofitBuilder.build() ;
        apiService = retrofit.create(MyApiEndpointInterface.class);
    }

    public MyApiEndpointInterface getApiService(){
        return apiService;
    }
}
