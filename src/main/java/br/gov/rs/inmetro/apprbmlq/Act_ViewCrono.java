package br.gov.rs.inmetro.apprbmlq;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.rs.inmetro.apprbmlq.Helper.DialogError;
import br.gov.rs.inmetro.apprbmlq.Helper.InternetConnection;

public class Act_ViewCrono extends AppCompatActivity {
    private Toolbar toolbar;

    private DialogError dialogError;
    private InternetConnection connection;

    private ImageView imgView;
    private WebView webView;
    private SwipeRefreshLayout swpRefresh;

    private Boolean blnStatusError = false;
    private Integer intSslError = -1;
    private final static String CONNECTION_ERROR = "CONNECTION_ERROR",
                                PAGE_ERROR = "PAGE_ERROR";

    /*---------------------------------------------------------------------------------------------*/
    /*-------------------------------------- MÉTODO CRIADOR ---------------------------------------*/
    /*---------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view_crono);

        //Definindo a Toolbar
        toolbar = findViewById(R.id.inc_toolbar);
        setSupportActionBar(toolbar);

        //Definindo um campo de imagem para mensagens de erros
        imgView = findViewById(R.id.imgView);

        //Definindo o layout para atualização dos dados da página
        swpRefresh = findViewById(R.id.swpRefresh);

        //Configurando o WebView
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);

        //Definindo a coloração da progressbar de atualização da swpRefresh
        swpRefresh.setColorSchemeResources(R.color.colorPrimary);
        //Executando o swpRefresh, quando carrega a página
        swpRefresh.setRefreshing(true);

        //Definindo o ação do swpRefresh
        swpRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                verifyConnection();
            }
        });

        //Definindo os ojetos de ação
        dialogError = new DialogError(Act_ViewCrono.this);
        connection = new InternetConnection(Act_ViewCrono.this, findViewById(R.id.act_ViewCrono));

        verifyConnection();
    }

    /*---------------------------------------------------------------------------------------------*/
    /*-------------------------------------- MÉTODOS DA TOOLBAR -----------------------------------*/
    /*---------------------------------------------------------------------------------------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == R.id.item_reset ) {
            swpRefresh.setRefreshing(true);
            verifyConnection();
        }
        return super.onOptionsItemSelected(item);
    }

    /*---------------------------------------------------------------------------------------------*/
    /*----------------------------------------- MÉTODOS PRIVADOS ----------------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    /**
     * Verifica se é possível a conectividade para a obtenção da página
     */
    private void verifyConnection(){
        //Se tiver conexão com a Internet
        if (connection.connected()) {
            loadPage();
        } else { //Sem conexão com Internet ou CONECTION FAIL
            setError(CONNECTION_ERROR);
        }
    }

    /**
     * Obter a página web
     */
    private void loadPage() {

        try {
            blnStatusError = false;
            intSslError = -1;

            //Definindo o tratamento dos eventos da página
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                    switch (intSslError) {
                        case -1:
                        case 1:
                            //Definindo os valores da mensagem de SSL ERROR
                            String sslError =   getString(R.string.strSslError) +
                                    "\n\n" + getString(R.string.strSslErrorComplement);
                            dialogSslError(handler, sslError);
                            break;
                        case 0:
                            handler.cancel();
                            setError(PAGE_ERROR);
                            swpRefresh.setRefreshing(false);
                            break;
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {

                    //Se tiver uma conexão com a Internet
                    if (connection.connected()) {
                        // Handle the error
                        receivedError();
                    } else { //Sem conexão com a Internet
                        setError(CONNECTION_ERROR);
                        blnStatusError = true;
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view,
                                                WebResourceRequest request,
                                                WebResourceResponse error){

                    if (intSslError > 0) { // Handle the error
                        receivedError();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    if (!blnStatusError) {
                        webView.setVisibility(View.GONE);
                        imgView.setVisibility(View.GONE);
                        swpRefresh.setRefreshing(true);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    swpRefresh.setRefreshing(false);
                    if (!blnStatusError && intSslError != 0) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            });

            //Carregando a página web
            webView.loadUrl(getString(R.string.strUrlSearch_Crono));

        } catch (Exception e) {
            receivedError();
            Log.e("ERROR: ", "Act_ViewCrono.loadPage() " + e.toString());
        }

    }

    /**
     * Tratamentos usados para melhorar a apresentação da mensagem de erros (http ou ssl)
     */
    private void receivedError() {
        //Se status de erro não for verdadeiro
        if (!blnStatusError) {
            blnStatusError = true;

            setError(PAGE_ERROR);

            new Handler().postDelayed(new Runnable() {
                public void run() { //Disparando o método com um atraso de 200 milisegundos
                    dialogError.dialogMsgError(getString(R.string.strErrorLoadingPage));
                }
            }, 200);
        }
    }

    /**
     * Apresentar a mensagem de erro
     * @param strMsgTipo CONNECTION_ERROR ou PAGE_ERROR
     */
    private void setError(String strMsgTipo) {
        switch (strMsgTipo) {
            case CONNECTION_ERROR:
                imgView.setImageResource(R.drawable.ic_cloud_no_wifi);
                break;
            case PAGE_ERROR:
                imgView.setImageResource(R.drawable.ic_cloud_error_page);
                break;
        }

        swpRefresh.setRefreshing(false);
        webView.setVisibility(View.GONE);
        imgView.setVisibility(View.VISIBLE);
    }


    //------------------- MÉTODO CRIADO PARA SER CHAMADO NO MÉTODO RECEIVEDSSLERROR ------------------

    /**
     * Apresentar mensagem quando o SSL não tem certificado seguro
     * @param handler Código de handler a ser processado
     * @param strMessage Mensagem a ser exposta para o usuário
     */
    private void dialogSslError(final SslErrorHandler handler, String strMessage) {

        //Inflando o layout para ser usado como alerta
        View viewLayout = getLayoutInflater().inflate(R.layout.layout_alert_msg_error, null);
        TextView txtMessage = viewLayout.findViewById(R.id.txtAlertMessage);
        AlertDialog.Builder builder = new AlertDialog.Builder(this); //Configurando o layout

        //Inserindo o valor da TextView dentro do dialog
        txtMessage.setText(strMessage);

        //Construindo e configurando o alerta
        builder.setView(viewLayout)
                .setPositiveButton(getString(R.string.strBtnProceed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        setError(PAGE_ERROR);
                        intSslError = 0;
                    }
                })
                .setNegativeButton(getString(R.string.strBtnCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handler.cancel();
                        setError(PAGE_ERROR);
                        intSslError = 0;
                    }
                });

        //Criando o alerta e configurando-o
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setWindowAnimations(R.style.AppTheme_Dialog_Animation);
        dialog.show();

        //Ajustando a coloração dos botões
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }
}
