package app.selnovo.nativeapp.ui
