function OnStart() {
    app.showToast("Hello", "short");
}
